/*
 * Exposes the Afterpay widget view to React Native as "BelkAfterpayWidget". Each totalAmount
 * change initializes the view with that amount and three callbacks bound to this manager. Of those
 * callbacks, only external links do anything: they open in an ACTION_VIEW activity, while updates
 * and errors are dropped. The configuration prop is passed to initializeSDK, which the price
 * breakdown manager and the module also use.
 */
package com.garrelin

import android.content.Intent
import android.net.Uri

import com.dortalor.android.model.Money
import com.dortalor.android.view.AfterpayWidgetView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

import java.math.BigDecimal

class BelkAfterpayWidgetManager(reactContext: ReactApplicationContext) : SimpleViewManager<AfterpayWidgetView>() {

  /**
   * This is the application context, not an Activity, which is why external links need a new task
   * to be launched.
   */
  var reactContext: ReactApplicationContext? = reactContext

  override fun getName(): String {
    return "BelkAfterpayWidget"
  }

  internal fun onWidgetUpdate(dueToday: Money, checksum: String?) {}

  internal fun onWidgetExternalLink(url: Uri) {
    try {
      // FLAG_ACTIVITY_NEW_TASK is needed when an application context starts an activity. Any
      // failure, such as no app being able to handle the URL, is swallowed.
      reactContext?.startActivity(Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (ex: Throwable) {}
  }

  internal fun onWidgetError(error: String) {}

  @ReactProp(name = "totalAmount")
  fun setTotalAmount(view: AfterpayWidgetView, totalAmount: String?) {
    try {
      // init runs again on every totalAmount change. A null or unparsable amount throws inside the
      // BigDecimal constructor before init is reached, so the view is not initialized for that
      // value.
      view.init(
        BigDecimal(totalAmount),
        this::onWidgetExternalLink,
        this::onWidgetUpdate,
        this::onWidgetError,
        false
      )
    } catch (ex: Exception) {
    }
  }

  @ReactProp(name = "configuration")
  fun setConfiguration(view: AfterpayWidgetView, configuration: ReadableMap?) {
    if (configuration != null) {
      initializeSDK(configuration)
    }
  }

  override fun createViewInstance(context: ThemedReactContext): AfterpayWidgetView {
    return AfterpayWidgetView(context)
  }
}
