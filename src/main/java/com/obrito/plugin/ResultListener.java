package com.obrito.plugin;

/**
 * Receives a finished result holder, and separately a named state with an active flag.
 */
public interface ResultListener {

    void onResult(UiComponentHolder holder);

    void onStatus(String key, boolean changed);
}
