// Stand-in for the InMobi SDK (inmobi-ads): the ad that InMobiAdActivity shows (its field k).
package com.inmobi.ads.rendering;

import android.util.Log;

class FullScreenAd {

    boolean closeRequested;

    /** Makes the ad's close request. */
    void b() {
        closeRequested = true;
        Log.d(InMobiAdActivity.g, "close request");
    }
}
