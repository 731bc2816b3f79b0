/*
 * Callback interface that hands one RewardsMenuItem result back to its caller.
 */
package com.obrito.plugin;

public interface ActionCallback {
    void onResult(RewardsMenuItem item);
}
