/*
 * Forwards ad widget callbacks to JavaScript. Each IAdflowListener callback writes a debug log,
 * then emits a named device event through RCTDeviceEventEmitter with the view id passed to that
 * callback. When reactContext is null, the callback only logs and emits nothing.
 */
package com.dordevel

import android.util.Log

import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.velsalix.adflowsdk.adflow.IAdflowListener

/**
 * Holds the React context used to reach the JS event emitter; every callback below skips emitting
 * when it is null.
 */
class AdFlowListener(
    private var reactContext: ThemedReactContext?,
    private var viewId: String
) : IAdflowListener {

    override fun onViewDismiss(viewId: String) {
        Log.d("tag", "close event viewId :$viewId")
        reactContext?.let { context ->
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("onAdFlowContainerClosed", viewId)
        }
    }

    override fun onViewLoaded(viewId: String) {
        Log.d("tag", "load event viewId :$viewId")
        reactContext?.let { context ->
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("onAdFlowContainerShow", viewId)
        }
    }

    /**
     * Packs both values into one string: viewId, a literal dollar sign, then height, so viewId
     * "a1" and height "320" give the payload "a1$320" and JS listeners must split on "$".
     */
    override fun onContentHeightChanged(viewId: String, height: String) {
        Log.d("tag", "height changed event viewId :$viewId")
        reactContext?.let { context ->
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("onAdFlowContainerHeightChanged", "$viewId$$height")
        }
    }

    /**
     * The JS event is named onInternalAdShown, not after this callback, so JS code must subscribe
     * under that name.
     */
    override fun onInternalAdLaunched(viewId: String) {
        Log.d("tag", ">> onInternalAdShown event is triggered.")
        reactContext?.let { context ->
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("onInternalAdShown", viewId)
        }
    }

    override fun onInternalAdClosed(viewId: String) {
        Log.d("tag", ">> onInternalAdClosed event is triggered.")
        reactContext?.let { context ->
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("onInternalAdClosed", viewId)
        }
    }
}
