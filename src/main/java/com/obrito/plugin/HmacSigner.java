package com.obrito.plugin;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public final Mac mac;

    public HmacSigner(Mac m) {
        mac = m;
    }

    /**
     * Builds HMAC-SHA256 keyed with the given key plus a fixed suffix, encoded in
     * ApiRequest.UTF8. Any failure is rethrown as GeneralSecurityException.
     */
    public static HmacSigner create(String key) throws GeneralSecurityException {
        // set up the HMAC function
        try {
            String properKey = key + "HMAC_KEY_SUFFIX_PLACEHOLDER";
            String algorithm = "HmacSHA256";
            Mac hmac = Mac.getInstance(algorithm);
            hmac.init(new SecretKeySpec(properKey.getBytes(ApiRequest.UTF8), algorithm));
            return new HmacSigner(hmac);

        } catch (Throwable e) {
            throw new GeneralSecurityException("Unable to build signature", e);
        }
    }

    /**
     * Synchronized because all calls share one Mac. Null or empty input returns "". The output is
     * trimmed, because DEFAULT Base64 adds a line break.
     */
    public synchronized String sign(byte[] message) {
        if (message == null || message.length == 0) {
            return "";
        }
        return Base64.encodeToString(mac.doFinal(message), Base64.DEFAULT).trim();
    }
}
