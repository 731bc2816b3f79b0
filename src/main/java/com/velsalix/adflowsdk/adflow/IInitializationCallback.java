package com.velsalix.adflowsdk.adflow;

/**
 * The Adflow initializer listeners interface.
 */
public interface IInitializationCallback {
    /**
     * When the adflow has been initialised successfully.
     */
    void onInitializedSucceed();

    /**
     * This method is called if the SDK failed.
     * @param errorCode the failure code
     * @param errorMessage the failure description
     */
    void onInitializedFailure(int errorCode, String errorMessage);
}
