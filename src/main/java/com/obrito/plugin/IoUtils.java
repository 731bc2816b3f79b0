package com.obrito.plugin;

import java.io.Closeable;
import java.io.IOException;

/** Closes streams. */
public final class IoUtils {
    private IoUtils() {
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
