/*
 * Registers the native component FluentAdFlowWidgetView with React Native, and each instance it
 * creates is a FluentAdFlowWidgetView. The params, wrapperName, wrapperVersion and
 * isScrollingEnabled props, plus a setParams command with id 1, forward to that view's setters. A
 * null params map or a null string prop is ignored, not cleared.
 */
package com.dordevel

import android.util.Log
import android.view.View

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class FluentAdFlowWidgetViewManager : SimpleViewManager<View>() {

    override fun getName(): String {
        return "FluentAdFlowWidgetView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): View {
        Log.d("FluentAdFlowWidgetView", "createViewInstance")
        return FluentAdFlowWidgetView(reactContext)
    }

    /**
     * JS dispatches commands by these ids, so receiveCommand must test for the same number, 1, to
     * run setParams.
     */
    override fun getCommandsMap(): MutableMap<String, Int>? {
        return mutableMapOf("setParams" to 1)
    }

    /**
     * The setParams command takes the params map as its one argument.
     */
    override fun receiveCommand(root: View, commandId: Int, args: ReadableArray?) {
        // Any other id is ignored; a null args array gives a null map, which setParams then
        // ignores.
        if (commandId == 1) setParams(root as FluentAdFlowWidgetView, args?.getMap(0))
    }

    /**
     * This prop, the setParams command and the module's setParams all end in
     * FluentAdFlowWidgetView.setParams, and each replaces the listener.
     */
    @ReactProp(name = "params")
    fun setParams(view: FluentAdFlowWidgetView, params: ReadableMap?) {
        Log.d("FluentAdFlowWidgetViewManager", "setParams called with: $params")
        if (params == null) return
        view.setParams(params)
    }

    @ReactProp(name = "wrapperName")
    fun setWrapperName(view: FluentAdFlowWidgetView, wrapperName: String?) {
        if (wrapperName != null) view.setSdkWrapperName(wrapperName)
    }

    @ReactProp(name = "wrapperVersion")
    fun setWrapperVersion(view: FluentAdFlowWidgetView, wrapperVersion: String?) {
        if (wrapperVersion != null) view.setSdkWrapperVersion(wrapperVersion)
    }

    /**
     * A non-nullable Boolean prop receives false when JS leaves it unset or removes it.
     */
    @ReactProp(name = "isScrollingEnabled")
    fun setScrollingEnabled(view: FluentAdFlowWidgetView, isScrollingEnabled: Boolean) {
        view.setScrollingEnabled(isScrollingEnabled)
    }
}
