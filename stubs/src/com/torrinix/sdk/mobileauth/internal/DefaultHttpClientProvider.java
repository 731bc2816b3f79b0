// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.Timeouts;
import com.torrinix.sdk.mobileauth.internal.http.ConnectivityValidator;
import com.torrinix.sdk.mobileauth.internal.network.NetworkType;
import com.torrinix.sdk.mobileauth.internal.network.NetworkUtils;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;

/** Opens a connection over the wanted network type, if the device has one. */
public final class DefaultHttpClientProvider {
    private final NetworkUtils networkUtils;
    private final NetworkType networkType;
    private final ConnectivityValidator validator;

    public DefaultHttpClientProvider(boolean socketBased, NetworkUtils networkUtils, NetworkType networkType,
                                     Timeouts timeouts, ConnectivityValidator validator) {
        this.networkUtils = networkUtils;
        this.networkType = networkType;
        this.validator = validator;
    }

    public HttpClient obtain() throws IOException {
        if (!networkUtils.hasNetwork(networkType)) {
            throw new IOException("No " + networkType + " network");
        }
        HttpClient client = new HttpClient() { };
        validator.validate(client);
        return client;
    }
}
