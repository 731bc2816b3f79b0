/*
 * Reports getAdUrl's result: either the ad URL, or an ApiError code with its message.
 */
package com.velsalix.adflowsdk.adflow.networking;

public interface IAdUrlCallback {

    void onSuccess(String adUrl);
    void onFailure(int errorCode, String errorMessage);
}
