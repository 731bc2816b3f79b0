package com.dratara.sdk.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class UiThreadUtil {
    private static Handler handler;

    public static synchronized void initialize() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void checkIfOnMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalStateException("Must run on the main thread");
        }
    }

    /** Runs at once when already on the main thread, otherwise queues it there. */
    public static void post(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            postToQueue(runnable);
        }
    }

    /** Always queues, even from the main thread. */
    public static void postToQueue(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        initialize();
        handler.postDelayed(runnable, delayMillis);
    }
}
