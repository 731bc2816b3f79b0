/*
 * Adapts a java.net CookieHandler to OkHttp's CookieJar. On load it asks the handler for headers
 * for the URL and keeps only the Cookie and Cookie2 entries. parseCookies then splits each header
 * string into name/value pairs, using indexOfAny to find separators and trimmedSubstring,
 * skipWhitespace and trimEndIndex to cut whitespace. On save each OkHttp cookie is turned back
 * into its string form and handed to the handler as a Set-Cookie list. An IOException from the
 * handler is swallowed in both directions.
 */
package com.obrito.plugin;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Utility class to wrap a CookieHandler (or CookieManager) and
 * allow it to be used as a CookieJar by OkHttp.
 */
public class CookieManagerJar implements CookieJar {

    public final CookieHandler cookieHandler;

    public CookieManagerJar(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    /**
     * Scans backward from end - 1 and returns the index just past the last non-whitespace char, or
     * start if the whole range is whitespace.
     */
    public static int trimEndIndex(String s, int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            switch (s.charAt(i)) {
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                case ' ':
                    break;
                default:
                    return i + 1;
            }
        }
        return start;
    }

    /**
     * Example: for "  ab " over 0..5, skipWhitespace gives 2 and trimEndIndex gives 4, so the
     * result is "ab". Start is moved first so trimEndIndex never scans below it.
     */
    public static String trimmedSubstring(String s, int start, int end) {
        start = skipWhitespace(s, start, end);
        end = trimEndIndex(s, start, end);
        return s.substring(start, end);
    }

    /**
     * Pairs are separated by ';' or ','. A pair without '=' gets an empty value, and names
     * starting with "$" are skipped. Example: "a=1; b=\"x\"" yields a=1 and b=x, both with the
     * request URL's host as domain.
     */
    public final List parseCookies(HttpUrl url, String cookiesStr) {
        final List result = new ArrayList();
        int pos = 0;
        final int limit = cookiesStr.length();

        while (pos < limit) {
            final int semiColonOrComma = indexOfAny(cookiesStr, pos, limit, ";,");
            // The search for '=' stops at the separator, so when this pair has none, equalsSign
            // equals semiColonOrComma and the empty-value branch applies.
            int equalsSign = indexOfAny(cookiesStr, pos, semiColonOrComma, "=");
            final String name = trimmedSubstring(cookiesStr, pos, equalsSign);
            if (!name.startsWith("$")) {
                String value;
                if (equalsSign < semiColonOrComma) {
                    value = trimmedSubstring(cookiesStr, equalsSign + 1, semiColonOrComma);
                } else {
                    value = "";
                }
                // drop surrounding quotes if present
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }

                Cookie newCookie = new Cookie.Builder()
                        .name(name)
                        .value(value)
                        .domain(url.host())
                        .build();
                result.add(newCookie);
            }
            // Steps past the separator; when the last pair ran to the end, semiColonOrComma is
            // limit and this ends the loop.
            pos = semiColonOrComma + 1;
        }
        return result;
    }

    @Override
    public List loadForRequest(HttpUrl url) {
        final Map<String, List<String>> requestHeaders = Collections.emptyMap();
        final Map<String, List<String>> headers;
        try {
            // Empty request headers are passed, so the handler works from the URI alone.
            headers = cookieHandler.get(url.uri(), requestHeaders);
        } catch (IOException e) {
            // ignore IOException
            return Collections.emptyList();
        }

        List cookies = null;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            final String key = entry.getKey();
            if (!"Cookie".equalsIgnoreCase(key) && !"Cookie2".equalsIgnoreCase(key)) {
                continue;
            }
            if (entry.getValue().isEmpty()) {
                continue;
            }
            for (String header : entry.getValue()) {
                if (cookies == null) {
                    cookies = new ArrayList();
                }
                final List decodedCookies;
                decodedCookies = this.parseCookies(url, header);
                cookies.addAll(decodedCookies);
            }
        }

        // The list returned is read-only; when no Cookie header was found, the shared empty list
        // is returned.
        return cookies != null ? Collections.unmodifiableList(cookies) : Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List cookies) {
        // With no handler, the response cookies are dropped.
        if (cookieHandler != null) {
            final List result = new ArrayList();
            Iterator i = cookies.iterator();

            while (i.hasNext()) {
                Cookie c = (Cookie) i.next();
                result.add(c.toString());
            }

            // Each cookie's toString form becomes one Set-Cookie value, so the handler reads them
            // as if they came from a response.
            Map map = Collections.singletonMap("Set-Cookie", result);
            try {
                cookieHandler.put(url.uri(), map);
            } catch (IOException ignored) {
                // we don't care if saving throws an IOException
            }
        }
    }

    /**
     * Returns the first index in [pos, limit) whose char appears in chars, or limit when there is
     * none, which callers treat as not found.
     */
    public static int indexOfAny(String input, int pos,int limit, String chars) {
        while (pos < limit) {
            char ch = input.charAt(pos);
            if (chars.indexOf(ch) != -1) {
                return pos;
            }
            pos++;
        }
        return limit;
    }

    /**
     * Returns the first non-whitespace index in [start, end), or end when every char is
     * whitespace.
     */
    public static int skipWhitespace(String s, int start, int end) {
        while (start < end) {
            switch (s.charAt(start)) {
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                case ' ':
                    start++;
                    break;
                default:
                    return start;
            }
        }
        return end;
    }
}
