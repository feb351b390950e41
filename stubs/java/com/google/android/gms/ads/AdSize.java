// Stand-in for Google Mobile Ads (play-services-ads) AdSize.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
