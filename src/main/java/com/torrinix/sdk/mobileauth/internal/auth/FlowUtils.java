package com.torrinix.sdk.mobileauth.internal.auth;

import static java.net.HttpURLConnection.HTTP_GONE;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;

import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.internal.AuthLocalException;

import java.net.MalformedURLException;
import java.net.URL;

public final class FlowUtils {

    /**
     * A basic check to verify the URL is valid.
     * @throws AuthLocalException if URL validation fails.
     */
    static String validateUrl(String url) throws AuthLocalException {
        /* Make sure the url is valid */
        try {
            // Only the URL syntax is checked here; no connection is opened.
            new URL(url);
        } catch (final MalformedURLException exc) {
            throw new AuthLocalException(ErrorCode.AUTH_MALFORMED_INPUT_DATA, "Malformed url " + url);
        }

        return url;
    }
    /**
     * Transform the HTTP error codes into AuthLocalException.
     * @param responseCode The HTTP response code to process.
     * @throws AuthLocalException if an authentication specific error occurred.
     */
    static void handleHttpError(int responseCode) throws AuthLocalException {
        if (responseCode == HTTP_NOT_FOUND) {
            throw new AuthLocalException(ErrorCode.AUTH_BAD_CREDENTIALS);
        } else if (responseCode == HTTP_GONE) {
            throw new AuthLocalException(ErrorCode.AUTH_VFP_KEY_EXPIRED);
        } else {
            // Every status other than 404 or 410 lands here, including any 2xx passed in, and the
            // code is kept in the message.
            throw new AuthLocalException(ErrorCode.AUTH_INVALID_RESPONSE, "Unsupported response status=" + responseCode);
        }
    }
}
