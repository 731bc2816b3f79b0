package com.velsalix.adflowsdk.adflow;

/**
 * Adflow listeners interface.
 */
public interface IAdflowListener {
    /**
     * When the ad view has been dismissed.
     * @param viewId viewId param is the unique identifier given to the ad view instance.
     */
    void onViewDismiss(String viewId);

    /**
     * When the ad view has been loaded and is ready to render.
     * @param viewId viewId param is the unique identifier given to the ad view instance.
     */
    void onViewLoaded(String viewId);

    /**
     * When the content height from a loaded view has been detected to change its value.
     * @param viewId viewId param is the unique identifier given to the ad view instance.
     * @param height The new content height.
     */
    void onContentHeightChanged(String viewId, String height);

    /**
     * When an internal ad has been launched.
     * @param viewId viewId param is the unique identifier given to the ad view instance.
     */
    void onInternalAdLaunched(String viewId);

    /**
     * When an internal ad has been closed.
     * @param viewId viewId param is the unique identifier given to the ad view instance.
     */
    void onInternalAdClosed(String viewId);
}
