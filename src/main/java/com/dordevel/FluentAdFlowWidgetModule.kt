/*
 * Exposes a React Native module named FluentAdFlowSdkManager that lets JavaScript start the ad SDK
 * and push params to an existing widget view by its React tag. initSdk hands the JS callbacks to
 * FluentAdflowStaticWrapper.init. setParams queues the view lookup as a UI block, so the view is
 * resolved and updated on the UI thread.
 */
package com.dordevel

import android.util.Log

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerModule
import com.velsalix.adflowsdk.adflow.FluentAdflowStaticWrapper

class FluentAdFlowWidgetModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val NAME = "FluentAdFlowSdkManager"
    }
    override fun getName() = NAME

    @ReactMethod
    fun initSdk(
        apiKey: String,
        referrer: String?,
        onInitializedSucceed: Callback,
        onInitializedFailure: Callback
    ) {
        // A null referrer is sent as an empty string; success invokes the JS callback with no
        // arguments, failure with the SDK's code and message, and a React Native callback may be
        // invoked only once.
        FluentAdflowStaticWrapper.init(
            apiKey,
            referrer ?: "",
            {
                onInitializedSucceed.invoke()
            },
            { code, msg ->
                onInitializedFailure.invoke(code, msg)
            }
        )
    }
    /**
     * viewId here is the React view tag, an Int, not the string viewId inside params; a null map
     * or a missing UIManagerModule ends the call with no effect.
     */
    @ReactMethod
    fun setParams(viewId: Int, params: ReadableMap?) {
        Log.d("FluentAdFlowModule", "setParams called with viewId: $viewId and params: $params")
        if (params == null) return
        val uiManager = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
        if (uiManager == null) {
            Log.e("FluentAdFlowModule", "UIManagerModule is null. Unable to proceed.")
            return
        }
        // The as? cast gives null when the resolved view is not a FluentAdFlowWidgetView, which is
        // logged and skipped.
        uiManager.addUIBlock { nativeViewHierarchyManager ->
            val view = nativeViewHierarchyManager.resolveView(viewId) as? FluentAdFlowWidgetView
            if (view == null) {
                Log.e("FluentAdFlowModule", "No view found for viewId: $viewId")
                return@addUIBlock
            }
            view.setParams(params)
        }
    }
}
