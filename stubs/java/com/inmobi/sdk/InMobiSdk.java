// Stand-in for the InMobi SDK (inmobi-ads) InMobiSdk: the log level is accepted and ignored.
package com.inmobi.sdk;

public class InMobiSdk {

    private InMobiSdk() {
    }

    public enum LogLevel {
        DEBUG
    }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
