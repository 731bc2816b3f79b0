package com.obrito.plugin;

import java.lang.ref.WeakReference;

/**
 * Hands the plug-in activity's permission results to the screen that asked for them.
 */
public final class PermissionResultHandler {
    public interface Listener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static WeakReference<Listener> listenerRef = new WeakReference<>(null);

    public static void setListener(Listener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
