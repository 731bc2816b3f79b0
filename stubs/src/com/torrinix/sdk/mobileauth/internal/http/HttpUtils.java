// Stand-in for the carrier-authentication SDK (com.torrinix.sdk), which needs the phone's cellular
// network: only the members its callers use. On this device no cellular connection can be had,
// so the init step fails and authentication is reported as not possible.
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
