// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.mobileauth.process.HttpClient;

/** Checks the connection against a validation URL (there is no cellular connection here to check). */
public final class DefaultConnectivityValidator implements ConnectivityValidator {
    private final String url;
    private final int timeout;

    public DefaultConnectivityValidator(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public void validate(HttpClient client) {
    }
}
