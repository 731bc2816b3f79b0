// Stand-in for the device-fingerprint SDK (FraudForce): it collects the device's properties when
// initialized or refreshed and hands them out as an opaque "blackbox" string for requests.
package com.welrovex.mobile.android;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class FraudForceManager {
    public static final FraudForceManager INSTANCE = new FraudForceManager();

    private String blackbox;

    public synchronized void initialize(Context context) {
        refresh(context);
    }

    public synchronized void refresh(Context context) {
        String collected = "model=" + Build.MODEL + ";os=" + Build.VERSION.RELEASE + ";app=" + context.getPackageName()
                + ";collected=" + System.currentTimeMillis();
        blackbox = Base64.encodeToString(collected.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public synchronized String getBlackbox(Context context) {
        if (blackbox == null) {
            refresh(context);
        }
        return blackbox;
    }
}
