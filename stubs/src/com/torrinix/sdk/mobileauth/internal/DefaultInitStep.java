// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.HttpClient;
import com.torrinix.sdk.mobileauth.process.InitStep;

public final class DefaultInitStep implements InitStep {
    private final DefaultHttpClientProvider provider;

    public DefaultInitStep(DefaultHttpClientProvider provider) {
        this.provider = provider;
    }

    @Override
    public AsyncResult<HttpClient> execute(Input input, AuthenticationContext context) {
        if (input.getCachedHttpClient() != null) return AsyncResult.completed(input.getCachedHttpClient());
        try {
            return AsyncResult.completed(provider.obtain());
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
