package com.obrito.plugin;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query of a GET request: URL-encoded for the URL, and in plain form for its signature.
 */
public final class QueryParams {
    public final Map<String, String> params = new LinkedHashMap<>();

    public QueryParams add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String toUrlQuery() {
        return build(true);
    }

    public String toSigningQuery() {
        return build(false);
    }

    private String build(boolean encoded) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? '?' : '&')
                    .append(encoded ? Uri.encode(param.getKey()) : param.getKey()).append('=')
                    .append(encoded ? Uri.encode(param.getValue()) : param.getValue());
        }
        return query.toString();
    }
}
