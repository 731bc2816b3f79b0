/*
 * Forwards activity results to at most one listener, which is held only weakly so the dispatcher
 * does not keep it alive; setListener replaces the previous listener.
 */
package com.obrito.plugin;

import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActivityResultDispatcher {
    public WeakReference<ActivityResultListener> listenerRef = new WeakReference<>(null);

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once into a local so the listener cannot be cleared between the null check and the
        // call.
        ActivityResultListener listener = listenerRef.get();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setListener(ActivityResultListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
