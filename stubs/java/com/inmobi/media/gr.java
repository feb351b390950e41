// Stand-in for the InMobi SDK (inmobi-ads) logger com.inmobi.media.gr: writes one log line.
package com.inmobi.media;

import android.util.Log;

public final class gr {

    private gr() {
    }

    /** level as InMobiSdk.LogLevel counts them: 1 error, 2 debug. */
    public static void a(byte level, String tag, String message) {
        Log.println(level == 1 ? Log.ERROR : Log.DEBUG, tag, message);
    }
}
