/*
 * Exposes the Afterpay price breakdown view to React Native as "BelkAfterpayPriceBreakdown". The
 * totalAmount prop is parsed into a BigDecimal and set on the view. The configuration prop is
 * passed to initializeSDK, the same setup that the widget manager and the module use.
 */
package com.garrelin

import com.dortalor.android.view.AfterpayPriceBreakdown
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

import java.math.BigDecimal

class BelkAfterpayPriceBreakdownManager(reactContext: ReactApplicationContext) : SimpleViewManager<AfterpayPriceBreakdown>() {

  var reactContext: ReactApplicationContext? = reactContext

  override fun getName(): String {
    return "BelkAfterpayPriceBreakdown"
  }

  @ReactProp(name = "totalAmount")
  fun setTotalAmount(view: AfterpayPriceBreakdown, totalAmount: String?) {
    try {
      // A null or non-numeric string makes the BigDecimal constructor throw, and the exception is
      // swallowed, so setTotalAmount is not called for that value.
      view.setTotalAmount(BigDecimal(totalAmount))
    } catch (ex: Exception) {}
  }

  @ReactProp(name = "configuration")
  fun setConfiguration(view: AfterpayPriceBreakdown, configuration: ReadableMap?) {
    // A null map, for example when the prop is removed, makes no setup call.
    if (configuration != null) {
      initializeSDK(configuration)
    }
  }

  override fun createViewInstance(context: ThemedReactContext): AfterpayPriceBreakdown {
    return AfterpayPriceBreakdown(context)
  }
}
