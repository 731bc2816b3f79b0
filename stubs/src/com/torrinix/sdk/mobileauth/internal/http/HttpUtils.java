// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. The steps run over the device's network; no carrier
// can be reached from here, so only the SDK's test route (a code in the auth URL) authenticates.
package com.torrinix.sdk.mobileauth.internal.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpUtils {
    public static Map<String, String> getQueryParameters(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        Uri uri = Uri.parse("?" + (query == null ? "" : query));
        for (String name : uri.getQueryParameterNames()) params.put(name, uri.getQueryParameter(name));
        return params;
    }
}
