// Stand-in for Facebook Audience Network (audience-network-sdk) Ad: what the listeners are told about.
package com.facebook.ads;

public interface Ad {
}
