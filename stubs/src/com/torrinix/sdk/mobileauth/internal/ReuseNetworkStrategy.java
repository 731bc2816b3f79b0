// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.process.HttpClient;

public interface ReuseNetworkStrategy {
    HttpClient getHttpClient();

    void afterAuthenticationPossible(HttpClient httpClient);

    void afterPreCheckStep(HttpClient httpClient);

    void onAuthenticationSuccess();

    void onAuthenticationFailure(AuthProcessException e);
}
