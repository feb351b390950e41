// Stand-in for Facebook Audience Network (audience-network-sdk) AdError.
package com.facebook.ads;

public class AdError {
}
