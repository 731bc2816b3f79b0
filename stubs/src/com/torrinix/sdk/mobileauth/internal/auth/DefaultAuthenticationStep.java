// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal.auth;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.AuthenticationStep;

import java.net.URL;

/** Follows the auth URL; a test URL (query testVfp=...) is answered by FlowTest. */
public final class DefaultAuthenticationStep implements AuthenticationStep {
    @Override
    public AsyncResult<String> execute(Input input, AuthenticationContext context) {
        try {
            String query = new URL(FlowUtils.validateUrl(input.getAuthUrl())).getQuery();
            if (query != null && HttpUtils.getQueryParameters(query).containsKey("testVfp")) {
                return AsyncResult.completed(FlowTest.create(query).handle(input.getCellularHttpClient(), context));
            }
            throw new java.io.IOException("Carrier authentication needs the cellular network");
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
