package com.obrito.plugin;

/** Whether the last tracked view (the digital card) is attached to a window. */
public final class WindowStateTracker {
    public static volatile boolean windowAttached;

    private WindowStateTracker() {
    }

    public static void setWindowAttached(boolean attached) {
        windowAttached = attached;
    }
}
