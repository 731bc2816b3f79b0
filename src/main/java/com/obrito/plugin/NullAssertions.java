package com.obrito.plugin;

/**
 * Provides utility functions for asserting null values.
 */
public abstract class NullAssertions {

    /**
     * Checks whether the value is null or will throw CCE exception.
     * @param value value to check
     */
    public static void requireNull(Object value) {
        // Any non-null value throws ClassCastException, not NullPointerException.
        if (null != value) {
            throw new ClassCastException();
        }
    }
}
