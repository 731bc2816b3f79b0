/*
 * Callback interface with one method that receives an EncoderContext result.
 */
package com.obrito.plugin;

public interface ProgressBarContract {
    void onResult(EncoderContext context);
}
