/*
 * Callback that delivers a single int result through onResult.
 */
package com.obrito.plugin;

public interface IntResultCallback {
    void onResult(int result);
}
