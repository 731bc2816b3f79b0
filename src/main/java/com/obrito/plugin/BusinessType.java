/*
 * Two business categories; allTypes returns a new array of both on each call.
 */
package com.obrito.plugin;

public enum BusinessType {
    OTHER,
    BUSINESS;

    public static final BusinessType[] allTypes() {
        return new BusinessType[] {OTHER, BUSINESS};
    }
}
