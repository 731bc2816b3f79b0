package com.obrito.plugin;

/**
 * Checks on objects that may be missing.
 */
public abstract class ObjectChecks {

    /** Whether the object is there. */
    public static boolean check(Object object) {
        return object != null;
    }
}
