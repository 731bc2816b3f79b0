/*
 * Defines the callbacks that campaign web content can trigger through the bridge, plus page-type
 * and counter queries. Only the no-argument finish-loading overload is abstract. The height,
 * aspect-ratio and layout-set overloads default to logging an error, so each delegate overrides
 * only the variants its campaign type supports. Log context defaults to null and counts default to
 * 1.
 */
package com.garnora.granifysdk.campaigns.webview

import com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout.WidgetDefinedSliderLayoutSet
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventType

import kotlinx.serialization.json.JsonElement

interface CampaignWebViewDelegate {
    fun campaignWebViewDidFinishLoading()
    /**
     * These defaults only log an error; inline and slider delegates override the variant that
     * matches them.
     */
    fun campaignWebViewDidFinishLoading(height: Int, label: String) {
        Logger.write("Invalid loadComplete method called, campaign will not display. This method is for Inlines.", Level.ERROR)
    }
    fun campaignWebViewDidFinishLoading(aspectRatio: Float, label: String) {
        Logger.write("Invalid loadComplete method called, campaign will not display. This method is for Inlines.", Level.ERROR)
    }
    fun campaignWebViewDidFinishLoading(layouts: WidgetDefinedSliderLayoutSet) {
        Logger.write("Invalid loadComplete method called, campaign will not display. This method is for Sliders.", Level.ERROR)
    }
    fun campaignWebViewClose()
    fun campaignWebViewShowCart()
    fun campaignWebViewShowProduct(productId: String, sku: String?)
    fun campaignWebViewAddToCart()
    fun campaignWebViewLog(message: String, level: String, sendOnce: Boolean, context: Map<String, JsonElement>? = null)
    fun campaignWebViewSendOfferEvent(offerEvent: OfferEventType, productId: String?, sku: String?)
    fun campaignWebViewGetPageType(): PageType?
    fun campaignWebViewCount(key: String, count: Int = 1)
    fun campaignWebViewCountOnce(key: String, count: Int = 1)
}
