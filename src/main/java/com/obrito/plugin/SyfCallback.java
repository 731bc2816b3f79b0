package com.obrito.plugin;

/**
 * The result of an asynchronous request, delivered on the UI thread.
 */
public interface SyfCallback<T> {
    void onComplete(T result);

    void onFailure(Exception e);
}
