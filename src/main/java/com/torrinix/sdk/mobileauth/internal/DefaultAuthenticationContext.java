/*
 * Per-run context that measures elapsed time from its own construction and forwards status text to
 * an optional callback; with a null callback, status messages are dropped.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.process.AuthenticationContext;

public class DefaultAuthenticationContext implements AuthenticationContext, StatusCallback {

    /**
     * Has a zero timeout and no callback, so it never times out and ignores every status.
     */
    public static final AuthenticationContext DUMMY_CONTEXT = new DefaultAuthenticationContext(0, null);
    private final long started = System.currentTimeMillis();
    private final StatusCallback statusCallback;
    private final long timeoutMs;

    public DefaultAuthenticationContext(long timeoutMs, StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public boolean hasTimedOut() {
        // Example: with timeoutMs 5000 created at time t, this returns true from t+5001 on; zero
        // or negative timeouts never expire.
        return timeoutMs > 0 && System.currentTimeMillis() > (started + timeoutMs);
    }

    @Override
    public void onStatus(String status) {
        if (statusCallback != null) {
            statusCallback.onStatus(status);
        }
    }

}
