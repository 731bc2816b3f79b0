// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.core;

import android.util.Log;

public final class LoggerFactory {
    private static LogLevel level = LogLevel.INFO;
    private static LogWriter writer = (lvl, tag, message) -> Log.i(tag, message);

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void setLogWriter(LogWriter logWriter) {
        writer = logWriter;
    }

    static void write(LogLevel messageLevel, String tag, String message) {
        if (messageLevel.ordinal() >= level.ordinal()) writer.write(messageLevel, tag, message);
    }
}
