/*
 * Bridges a tracking and messaging SDK to React Native JavaScript. It covers one-time setup, user
 * identity, product and purchase events, and showing a creative inside a dimmed full-screen
 * overlay. initializeSDK builds the config and sets the ready flag, and every other bridge method
 * except closeCreative returns silently until that flag is true. triggerCreative attaches the
 * overlay, passes its inner frame to Creative and records the overlay in the companion field
 * overlayView. closeCreative, an outside touch and the creative callbacks all detach it, while
 * toggleAttentiveCreative events tell JavaScript whether a creative is showing.
 */
package com.jalnera

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.jalnera.androidsdk.AttentiveConfig
import com.jalnera.androidsdk.AttentiveEventTracker
import com.jalnera.androidsdk.AttentiveLogLevel
import com.jalnera.androidsdk.UserIdentifiers
import com.jalnera.androidsdk.creatives.Creative
import com.jalnera.androidsdk.creatives.CreativeTriggerCallback
import com.jalnera.androidsdk.events.AddToCartEvent
import com.jalnera.androidsdk.events.Item
import com.jalnera.androidsdk.events.Order
import com.jalnera.androidsdk.events.Price
import com.jalnera.androidsdk.events.ProductViewEvent
import com.jalnera.androidsdk.events.PurchaseEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.math.BigDecimal
import java.util.Currency

class AttentiveModule(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  /**
   * Read only after isAttentiveInitialized is true, because reading a lateinit property before
   * assignment throws.
   */
  private lateinit var attentiveConfig: AttentiveConfig
  private var isAttentiveInitialized = false
  override fun getName(): String {
    return NAME
  }

  private val reactContext: ReactApplicationContext = context

  companion object {
    const val NAME = "Attentive"
    /**
     * Kept in the companion, so it is shared by every instance of this module; non-null means an
     * overlay is attached to some window.
     */
    var overlayView: ViewGroup? = null
  }


  /**
   * With no current activity the event is dropped instead of emitted.
   */
  internal fun emitToggleAttentiveCreativeEvent(bool: Boolean) {
    if (reactContext.currentActivity != null) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("toggleAttentiveCreative", bool)
    }
  }

  @ReactMethod
  fun initializeSDK(domain: String, isDebug: Boolean, promise: Promise) {
    // Later calls resolve without rebuilding anything, so their domain and debug arguments are
    // ignored.
    if (isAttentiveInitialized) return promise.resolve("SDK already initialized")
    try {
      attentiveConfig = AttentiveConfig.Builder()
        .context(reactContext)
        .domain(domain)
        .mode(if (isDebug) AttentiveConfig.Mode.DEBUG else AttentiveConfig.Mode.PRODUCTION)
        .logLevel(if (isDebug) AttentiveLogLevel.VERBOSE else AttentiveLogLevel.LIGHT)
        .build()

      AttentiveEventTracker.getInstance().initialize(attentiveConfig)
      // Set only after the tracker accepts the config, so a failed attempt leaves the flag false
      // and initializeSDK can be called again.
      isAttentiveInitialized = true
      promise.resolve("Attentive SDK initialized successfully")
    } catch (e: Exception) {
      promise.reject("FAILED INITIALIZATION", "Failed to initialize SDK", e)
    }
  }


  @ReactMethod
  fun clearUser() {
    if (!isAttentiveInitialized) return
    attentiveConfig.clearUser()
  }

  @ReactMethod
  fun closeCreative() {
    // View removal runs on the UI thread; the false event is emitted even when no overlay exists.
    UiThreadUtil.runOnUiThread {
      emitToggleAttentiveCreativeEvent(false)
      removeOverlay()
    }
  }

  private fun removeOverlay() {
    // With no overlay recorded this returns, so repeated closes do nothing further.
    val content = overlayView ?: return
    (content.parent as? ViewGroup)?.removeView(content)
    overlayView = null
  }

  @ReactMethod
  fun triggerCreative(options: ReadableMap) {
    if (!isAttentiveInitialized) return
    val activity = currentActivity ?: return
    val rootView = activity.window.decorView.rootView as ViewGroup

    UiThreadUtil.runOnUiThread {
      // Both this check and the assignment of overlayView at the end run on the UI thread, so a
      // second queued trigger sees the first overlay and stops.
      if (overlayView != null) return@runOnUiThread
      val metrics = activity.resources.displayMetrics
      // Converts dp to pixels with the display density and truncates; at density 2.0, a width of
      // 300 becomes 600 px.
      fun Int.dp(): Int =
        TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          this.toFloat(),
          metrics
        ).toInt()

      // A missing width or height makes the content fill the overlay in that direction.
      val width = if (options.hasKey("width")) options.getInt("width").dp() else ViewGroup.LayoutParams.MATCH_PARENT
      val height = if (options.hasKey("height")) options.getInt("height").dp() else ViewGroup.LayoutParams.MATCH_PARENT
      val verticalOffset = if (options.hasKey("verticalOffset")) options.getInt("verticalOffset").dp() else 0
      val bgColor = if (options.hasKey("backgroundColor")) Color.parseColor(options.getString("backgroundColor")) else Color.WHITE
      // Color.parseColor throws IllegalArgumentException on an unrecognised colour string, which
      // aborts the whole block.
      val overlayColor = Color.parseColor(if (options.hasKey("overlayColor")) options.getString("overlayColor") else "#88000000")
      val borderRadius = if (options.hasKey("borderRadius")) options.getInt("borderRadius").dp().toFloat() else 0f
      val cancellable = if (options.hasKey("cancellable")) options.getBoolean("cancellable") else true

      val overlay = FrameLayout(activity).apply {
        setBackgroundColor(overlayColor)
        layoutParams = FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT
        )
      }

      val content = FrameLayout(activity).apply {
        // With centre gravity, FrameLayout adds topMargin to the centred position, so a
        // verticalOffset of 20 moves the content 20 dp below centre.
        layoutParams = FrameLayout.LayoutParams(width, height).apply {
          gravity = Gravity.CENTER
          topMargin = verticalOffset
        }
        background = GradientDrawable().apply {
          setColor(bgColor)
          cornerRadius = borderRadius
        }
        // Clips children to the background outline, so content respects the rounded corners.
        clipToOutline = true
        clipChildren = true
        elevation = 10f
      }

      if (cancellable) {
        // A touch outside the creative's bounds dismisses the overlay
        overlay.setOnTouchListener { _, event ->
          if (event.action == MotionEvent.ACTION_DOWN) {
            // getGlobalVisibleRect gives screen coordinates, which match rawX and rawY.
            val rect = Rect()
            content.getGlobalVisibleRect(rect)
            if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
              // Like closeCreative, this path emits toggleAttentiveCreative(false).
              emitToggleAttentiveCreativeEvent(false)
              removeOverlay()
              return@setOnTouchListener true
            }
          }
          // Touches inside the content, and all non-down actions, are not consumed.
          false
        }
      }

      // The overlay is attached at once but stays hidden and ignores input until onOpen reveals
      // it.
      overlay.visibility = View.INVISIBLE
      overlay.isClickable = false
      overlay.isFocusable = false

      val creative = Creative(attentiveConfig, content, activity)
      creative.trigger(object : CreativeTriggerCallback {
        override fun onOpen() {
          println("[Attentive] Creative onOpen")
          // Acts on the stored overlayView and not the local overlay, and does nothing when
          // overlayView is null.
          overlayView?.apply {
            visibility = View.VISIBLE
            isClickable = true
            isFocusable = true
          }
          emitToggleAttentiveCreativeEvent(true)
        }

        override fun onClose() {
          println("[Attentive] Creative onClose")
          // Each of the three ending callbacks goes through closeCreative, which emits false and
          // removes the overlay on the UI thread.
          closeCreative()
        }

        override fun onCreativeNotOpened() {
          println("[Attentive] Creative onCreativeNotOpened")
          closeCreative()
        }

        override fun onCreativeNotClosed() {
          println("[Attentive] Creative onCreativeNotClosed")
          closeCreative()
        }
      })

      // JavaScript hears true here, before the overlay is visible; onOpen emits true again once it
      // is shown.
      emitToggleAttentiveCreativeEvent(true)
      overlay.addView(content)
      rootView.addView(overlay)
      // Recording the overlay arms the duplicate guard above and gives removeOverlay its target.
      overlayView = overlay
    }
  }

  @ReactMethod
  fun identify(userId: String, email: String?, phoneNumber: String?) {
    if (!isAttentiveInitialized) return
    // Each identifier goes to identify in its own call: the user id always, and the email and
    // phone only when non-null and non-empty.
    val clientUserId = UserIdentifiers.Builder()
      .withClientUserId(userId)
      .build()
    attentiveConfig.identify(clientUserId)

    if (!email.isNullOrEmpty()) {
      val emailId = UserIdentifiers.Builder()
        .withEmail(email)
        .build()
      attentiveConfig.identify(emailId)
    }

    if (!phoneNumber.isNullOrEmpty()) {
      val phone = UserIdentifiers.Builder()
        .withPhone(phoneNumber)
        .build()
      attentiveConfig.identify(phone)
    }
  }

  private fun getItemDeepLink(item: ReadableMap): String {
    // A missing or null deepLink becomes an empty string.
    return item.getString("deepLink") ?: ""
  }

  private fun convertToAttentiveItem(item: ReadableMap): Item {
    val productId = item.getString("productId") ?: ""
    val productVariantId = item.getString("productVariantId") ?: ""
    val quantity = item.getInt("quantity")
    val productName = item.getString("name") ?: ""
    val productImage = item.getString("image") ?: ""
    // Without a price map, the item is priced at 0.0 USD.
    val price = item.getMap("price") ?: Arguments.createMap().apply {
      putString("price", "0.0")
      putString("currency", "USD")
    }

    // BigDecimal(String) throws NumberFormatException on text that is not a number. The value then
    // round-trips through Double, so "19.99" becomes 19.99 and BigDecimal.valueOf turns it back
    // into 19.99.
    val priceValue = BigDecimal(price.getString("price")).toDouble()
    // Currency.getInstance throws IllegalArgumentException for a code it does not know, including
    // the empty fallback.
    val currencyCode = price.getString("currency") ?: ""

    return Item.Builder(
      productId,
      productVariantId,
      Price.Builder(BigDecimal.valueOf(priceValue), Currency.getInstance(currencyCode)).build()
    )
      .quantity(quantity)
      .name(productName)
      .productImage(productImage)
      .build()
  }

  @ReactMethod
  fun addedToCart(item: ReadableMap) {
    if (!isAttentiveInitialized) return
    val attentiveItem = convertToAttentiveItem(item)
    // The single item is wrapped in a one-element list.
    val addToCartEvent = AddToCartEvent.Builder()
      .items(listOf(attentiveItem))
      .deeplink(getItemDeepLink(item))
      .buildIt()

    AttentiveEventTracker.getInstance().recordEvent(addToCartEvent)
  }

  @ReactMethod
  fun productViewed(item: ReadableMap) {
    if (!isAttentiveInitialized) return
    val attentiveItem = convertToAttentiveItem(item)
    val productViewEvent = ProductViewEvent.Builder()
      .items(listOf(attentiveItem))
      .deeplink(getItemDeepLink(item))
      .buildIt()

    AttentiveEventTracker.getInstance().recordEvent(productViewEvent)
  }

  @ReactMethod
  fun purchased(items: ReadableArray, orderId: String) {
    if (!isAttentiveInitialized) return
    val attentiveItems: MutableList<Item> = mutableListOf()

    // An empty array still records a purchase event, with no items.
    for (i in 0 until items.size()) {
      // A null entry throws here, so no purchase event is recorded for the whole call.
      val itemMap = items.getMap(i)!!
      attentiveItems.add(convertToAttentiveItem(itemMap))
    }

    val order = Order.Builder(orderId).build()
    val purchaseEvent = PurchaseEvent.Builder(attentiveItems, order).build()
    AttentiveEventTracker.getInstance().recordEvent(purchaseEvent)
  }
}
