// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.process.HttpClient;

/** Keeps the connection of a successful pre-check for the next authentication, for keepMs. */
public final class WarmUpNetworkStrategy implements ReuseNetworkStrategy {
    private final int keepMs;
    private HttpClient httpClient;
    private long keptAt;

    public WarmUpNetworkStrategy(int keepMs) {
        this.keepMs = keepMs;
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        return System.currentTimeMillis() - keptAt <= keepMs ? httpClient : null;
    }

    @Override
    public synchronized void afterAuthenticationPossible(HttpClient client) {
        httpClient = client;
        keptAt = System.currentTimeMillis();
    }

    @Override
    public void afterPreCheckStep(HttpClient client) {
        afterAuthenticationPossible(client);
    }

    @Override
    public synchronized void onAuthenticationSuccess() {
        httpClient = null;
    }

    @Override
    public synchronized void onAuthenticationFailure(AuthProcessException e) {
        httpClient = null;
    }
}
