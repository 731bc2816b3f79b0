// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.core;

public final class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void i(String message) {
        LoggerFactory.write(LogLevel.INFO, tag, message);
    }
}
