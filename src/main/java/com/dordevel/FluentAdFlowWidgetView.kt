/*
 * Hosts the SDK's ad widget inside a FrameLayout for React Native. Construction creates the
 * FluentAdflowWidget, adds its view sized to fill the parent, and registers for display changes.
 * Params arrive as a ReadableMap, are reduced to string entries, and go to the widget together
 * with a fresh AdFlowListener built from the params' viewId. On a default-display change both
 * layers are reset to MATCH_PARENT and re-laid out, and the listener is unregistered when the view
 * leaves the window. The wrapper name and version setters write TelemetrySDK fields shared by
 * every instance.
 */
package com.dordevel

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.ThemedReactContext
import com.velsalix.adflowsdk.adflow.FluentAdflowWidget
import com.velsalix.adflowsdk.adflow.TelemetrySDK

import java.util.HashMap

class FluentAdFlowWidgetView(context: ThemedReactContext) : FrameLayout(context) {

    private var reactContext: ThemedReactContext = context
    private lateinit var adflowWidget: FluentAdflowWidget
    private lateinit var displayManager: DisplayManager

    /**
     * Changes to displays other than the default one are ignored; for the default display, any
     * change, rotation included, triggers the layout refresh.
     */
    private val displayListener: DisplayManager.DisplayListener =
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}
            override fun onDisplayRemoved(displayId: Int) {}
            override fun onDisplayChanged(displayId: Int) {
                if (displayId == Display.DEFAULT_DISPLAY) {
                    handleScreenRotation()
                }
            }
        }

    /**
     * adflowWidget and displayManager are lateinit, so they must be set here before setParams,
     * handleScreenRotation or onDetachedFromWindow read them.
     */
    init {
       adflowWidget =  FluentAdflowWidget().init(reactContext)
        val widgetView = adflowWidget.getView()
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        widgetView.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        addView(widgetView)
        displayManager =
            context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // With a null handler, display callbacks are delivered on the looper of the thread
        // constructing this view.
        displayManager.registerDisplayListener(displayListener, null)

    }

    /**
     * Any earlier listener is dropped and replaced, so events follow the latest params; a map
     * without a string viewId gives the listener an empty id.
     */
    fun setParams(params: ReadableMap) {
        Log.d("FluentAdFlowWidgetView", "Setting params: $params")
        val paramHashMap = convertReadableMapToHashMap(params)
        if (adflowWidget.adFlowListener != null) {
            adflowWidget.adFlowListener = null
        }
        adflowWidget.adFlowListener =
            AdFlowListener(reactContext, paramHashMap["viewId"] ?: "")
        adflowWidget.setParams(paramHashMap)
    }

    /**
     * The rotation value is only logged; the resize is the same for every angle, re-applying
     * MATCH_PARENT first to the widget view, then to this container, and requesting layout on
     * each.
     */
    private fun handleScreenRotation() {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = windowManager.defaultDisplay.rotation

        when (rotation) {
            Surface.ROTATION_0 -> Log.d("FluentAdFlowWidgetView", "Rotation: Portrait (0°)")
            Surface.ROTATION_90 -> Log.d("FluentAdFlowWidgetView", "Rotation: Landscape (90°)")
            Surface.ROTATION_180 -> Log.d("FluentAdFlowWidgetView", "Rotation: Upside Down (180°)")
            Surface.ROTATION_270 -> Log.d(
                "FluentAdFlowWidgetView",
                "Rotation: Reverse Landscape (270°)"
            )
        }

        adflowWidget.getView().layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        adflowWidget.getView().requestLayout()
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        requestLayout()
    }


    /**
     * Keeps only string-typed entries and drops numbers, booleans, maps, arrays and nulls, so
     * {viewId: "a1", count: 3} becomes {viewId=a1}.
     */
    fun convertReadableMapToHashMap(readableMap: ReadableMap): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        val iterator = readableMap.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            val value = if (readableMap.getType(key) == ReadableType.String) readableMap.getString(key) else null
            if (value != null) {
                hashMap[key] = value
            }
        }
        return hashMap
    }

    fun setScrollingEnabled(isScrollingEnabled: Boolean) {
        adflowWidget.setScrollingEnabled(isScrollingEnabled)
    }

    /**
     * TelemetrySDK fields are global, so the value set last by any widget instance applies to all
     * of them.
     */
    fun setSdkWrapperName(wrapperName: String){
        TelemetrySDK.sdkWrapperName = wrapperName
    }

    fun setSdkWrapperVersion(wrapperVersion: String){
        TelemetrySDK.sdkWrapperVersion = wrapperVersion
    }

    /**
     * Balances the registration made in init; without it the display service keeps a reference to
     * this view and calls it after removal.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        displayManager.unregisterDisplayListener(displayListener)
    }
}
