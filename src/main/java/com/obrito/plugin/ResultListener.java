package com.obrito.plugin;

/**
 * Receives a finished result holder, and separately a component's key with whether its value changed.
 */
public interface ResultListener {

    void onResult(UiComponentHolder holder);

    void onStatus(String key, boolean changed);
}
