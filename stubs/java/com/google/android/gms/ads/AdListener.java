// Stand-in for Google Mobile Ads (play-services-ads) AdListener of an interstitial.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
