package com.torrinix.sdk.mobileauth;

/**
 * The Authenticator configuration class.
 */
public class AuthConfig {
    /**
     * Timeouts are in milliseconds: 10000 is 10 seconds and 120000 is 2 minutes.
     */
    private int networkTimeout = 10000;
    private int connectionTimeout = 10000;
    private int keepNetworkActiveTime = 120000;

    /**
     * When true, the authenticator is built to use Wi-Fi instead of cellular.
     */
    private boolean testMode = false;

    private AuthConfig() {
        // use builder
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Returns the value to configure http client timeouts.
     * @return timeouts
     */
    public Timeouts getTimeouts() {
        return new Timeouts(networkTimeout, connectionTimeout);
    }

    public int getKeepNetworkActiveTime() {
        return keepNetworkActiveTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder wraps a single instance, and build() returns that same object, so builder
         * calls made after build() still change it.
         */
        private AuthConfig config = new AuthConfig();

        /**
         * Specifies the blocking (network) timeout, default 10 sec
         * @param timeout a value in millis
         * @return return builder
         */
        public Builder blockingTimeout(int timeout) {
            config.networkTimeout = timeout;
            return this;
        }
        public Builder connectionTimeout(int timeout) {
            config.connectionTimeout = timeout;
            return this;
        }

        /**
         * Builds AuthConfig instance.
         * @return AuthConfig instance
         */
        public AuthConfig build() {
            return config;
        }
    }

}
