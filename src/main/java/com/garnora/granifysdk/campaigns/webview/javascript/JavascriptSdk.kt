package com.garnora.granifysdk.campaigns.webview.javascript

import android.content.Context
import android.content.res.Configuration
import android.webkit.JavascriptInterface

import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout.WidgetDefinedLayoutParser
import com.garnora.granifysdk.campaigns.webview.CampaignWebViewDelegate
import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventType
import com.garnora.granifysdk.util.StatusBarHelper

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * A class to interact with the webview and handle all javascript calls
 */
internal class JavascriptSdk(
    val campaignWidget: CampaignWidgetViewController,
    val delegate: CampaignWebViewDelegate,
    val context: Context
) {

    /** these functions are called from Javascript **/
    // This function is called from javascript to get the layout type
    @JavascriptInterface
    fun getLayoutType(): String {
        return campaignWidget.layoutType.layout
    }

    // This function is called from javascript to tell site that loading of widget is complete, the widget is now ready to be displayed
    @JavascriptInterface
    fun loadComplete() {
        delegate.campaignWebViewDidFinishLoading()
    }

    // This function is called from Javascript to fetch the safe area width
    @JavascriptInterface
    fun getSafeWidth(): Float {
        // Read on every call, so the result follows the current orientation and status bar.
        val statusBarOffset = StatusBarHelper.getStatusBarOffsetHeightInDp(context)
        val screenOrientation = context.getScreen().orientation

        // Outside portrait the axes are swapped, so the width comes from the height calculation,
        // with the status bar offset subtracted.
        return when (screenOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                calculateSafeAreaWidth()
            }
            else -> {
                calculateSafeAreaHeight() - statusBarOffset
            }
        }
    }

    // This function is called from Javascript to fetch the safe area height
    @JavascriptInterface
    fun getSafeHeight(): Float {
        val statusBarOffset = StatusBarHelper.getStatusBarOffsetHeightInDp(context)
        val screenOrientation = context.getScreen().orientation

        // Mirrors getSafeWidth. The status bar offset is only subtracted from the height-based
        // value, and here that happens in portrait.
        return when (screenOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                calculateSafeAreaHeight() - statusBarOffset
            }
            else -> {
                calculateSafeAreaWidth()
            }
        }
    }

    private fun calculateSafeAreaHeight(): Float {
        val density = context.resources.displayMetrics.density
        var height = context.getScreen().metrics.heightPixels
        val safeArea: SliderMargins? = campaignWidget.safeArea
        if (safeArea != null) {
            // The insets are subtracted in pixels before the dp conversion, e.g. 2400 px minus 100
            // top and 50 bottom at density 2.5 gives 900.
            height -= safeArea.top + safeArea.bottom
        }
        // Converting to Float before dividing keeps the fractional dp.
        return height.toFloat() / density
    }

    private fun calculateSafeAreaWidth(): Float {
        val density = context.resources.displayMetrics.density
        var width = context.getScreen().metrics.widthPixels
        val safeArea: SliderMargins? = campaignWidget.safeArea
        if (safeArea != null) {
            // The left and right insets come off in pixels before dividing by density; with no
            // safe area, the full width is used.
            width -= safeArea.left + safeArea.right
        }
        return width.toFloat() / density
    }

    // This function is called from javascript to set keyboard flag
    @JavascriptInterface
    fun setCaptureKeyboardFlag(captureKeyboard: Boolean) {
        campaignWidget.setCaptureKeyboardFlag(captureKeyboard)
    }

    // This function is called from javascript once widget layout is ready
    @JavascriptInterface
    fun loadCompleteWithLayout(portraitLayout: String, landscapeLayout: String, tabletLayout: String) {
        val layouts = WidgetDefinedLayoutParser.parseLayoutStrings(portraitLayout, landscapeLayout, tabletLayout, context)

        // When parsing returns null, nothing is reported to the delegate.
        layouts?.let { delegate.campaignWebViewDidFinishLoading(it) }
    }

    // This function is called from javascript with an aspect ratio parameter once webview is ready
    @JavascriptInterface
    fun loadCompleteWithAspectRatioAndLabel(aspectRatio: Float, label: String) {
        delegate.campaignWebViewDidFinishLoading(aspectRatio, label)
    }

    // This function is called from javascript with a height parameter once webview is ready
    @JavascriptInterface
    fun loadCompleteWithHeightAndLabel(height: Int, label: String) {
        delegate.campaignWebViewDidFinishLoading(height, label)
    }

    // This function is called from javascript to dismiss the widget
    @JavascriptInterface
    fun closeWidget() {
        delegate.campaignWebViewClose()
    }

    // This function is called from javascript to show the cart
    @JavascriptInterface
    fun showCart() {
        delegate.campaignWebViewShowCart()
    }

    // This function is called from javascript to show the product page
    @JavascriptInterface
    fun showProduct(productId: String) {
        showProduct(productId, null)
    }

    /**
     * The one-argument overload above forwards here with a null SKU.
     */
    @JavascriptInterface
    fun showProduct(productId: String, sku: String?) {
        delegate.campaignWebViewShowProduct(productId, sku)
    }

    // This function is called from javascript to add an item to the cart
    @JavascriptInterface
    fun addToCart() {
        delegate.campaignWebViewAddToCart()
    }

    // This function is called from javascript to log a message
    @JavascriptInterface
    fun log(message: String, level: String, sendOnce: Boolean) {
        delegate.campaignWebViewLog(message, level, sendOnce)
    }

    // This function is called from javascript to log a message with a JSON context
    @JavascriptInterface
    fun log(message: String, level: String, sendOnce: Boolean, context: String? = null) {
        // A null context skips parsing. An unparsable context is logged and passed on as null, so
        // the message is still delivered.
        val contextMap = context?.let { parseLogContext(it) }

        delegate.campaignWebViewLog(message, level, sendOnce, contextMap)
    }

    private fun parseLogContext(context: String): Map<String, JsonElement>? {
        return try {
            // Invalid JSON, or JSON that is not an object, throws here and lands in the catch
            // below.
            Json.parseToJsonElement(context).jsonObject.toMap() as MutableMap<String, JsonElement>
        } catch (e: Exception) {
            // The raw context string is included, so the warning shows exactly what failed to
            // parse.
            Logger.write("Failed to parse log context; context string: $context; error: $e", Level.WARN)
            null
        }
    }

    // This function is called from javascript to send an offer event to request matching
    @JavascriptInterface
    fun initiateOfferEvent(offerEvent: String) {
        // This event carries no product information, so the product ID and the SKU are both null.
        delegate.campaignWebViewSendOfferEvent(OfferEventType.from(offerEvent), null, null)
    }

    // This function is called from javascript to send an offer event to request matching with product ID
    @JavascriptInterface
    fun initiateOfferEventWithProductInfo(offerEvent: String, productId: String) {
        delegate.campaignWebViewSendOfferEvent(OfferEventType.from(offerEvent), productId, null)
    }

    // This function is called from javascript to send an offer event to request matching with product ID and SKU
    @JavascriptInterface
    fun initiateOfferEventWithProductInfo(offerEvent: String, productId: String, sku: String) {
        delegate.campaignWebViewSendOfferEvent(OfferEventType.from(offerEvent), productId, sku)
    }

    // This function is called from javascript to get the page type
    @JavascriptInterface
    fun getPageType(): String? {
        // This returns null when the delegate has no page type.
        return delegate.campaignWebViewGetPageType()?.description
    }

    @JavascriptInterface
    fun count(key: String) {
        count(key, 1)
    }

    @JavascriptInterface
    fun count(key: String, count: Int = 1) {
        delegate.campaignWebViewCount(key, count)
    }

    @JavascriptInterface
    fun countOnce(key: String) {
        countOnce(key, 1)
    }

    @JavascriptInterface
    fun countOnce(key: String, count: Int = 1) {
        delegate.campaignWebViewCountOnce(key, count)
    }

}
