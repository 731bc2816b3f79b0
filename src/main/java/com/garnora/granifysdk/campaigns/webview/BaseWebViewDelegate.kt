/*
 * Turns callbacks from campaign web content into SDK notifications, log entries and counter
 * updates for one widget. Call-to-action callbacks (close, show cart, show product, add to cart)
 * all go through executeCallToAction. It runs the action on the main thread, announces that the
 * view closed and then destroys the view controller, so any call to action ends the campaign. When
 * offerId is null, the offer-keyed steps (load complete, logging, offer events and the closed
 * notice) are skipped, but actions and teardown still happen. The page type is read live from the
 * view controller on each request.
 */
package com.garnora.granifysdk.campaigns.webview

import com.garnora.granifysdk.campaigns.CampaignLogger
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.calltoaction.ShowProductHandler
import com.garnora.granifysdk.helpers.AddToCartNotifier
import com.garnora.granifysdk.helpers.LoadCompleteNotifier
import com.garnora.granifysdk.helpers.OfferEventNotifier
import com.garnora.granifysdk.helpers.ShowCartNotifier
import com.garnora.granifysdk.helpers.ShowProductNotifier
import com.garnora.granifysdk.helpers.ViewClosedNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.metrics.Counter
import com.garnora.granifysdk.models.OfferEventInfo
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.requests.matching.offerEvents.OfferEventType
import com.garnora.granifysdk.util.ThreadDispatcher

import kotlinx.serialization.json.JsonElement

open class BaseWebViewDelegate(
    val viewController: CampaignWidgetViewController,
    open val offerId: String?
) : CampaignWebViewDelegate {

    /**
     * Only the debug log is written when there is no offer id, because the load-complete notice is
     * keyed by offer.
     */
    override fun campaignWebViewDidFinishLoading() {
        Logger.write({ "Slider: Loaded" }, Level.DEBUG)
        offerId?.let {
            LoadCompleteNotifier.publish(it)
        }
    }

    /**
     * Close has no action of its own; the empty handler still triggers the closed notice and
     * teardown.
     */
    override fun campaignWebViewClose() {
        executeCallToAction { }
    }

    override fun campaignWebViewShowCart() {
        executeCallToAction {
            ShowCartNotifier.publish { }
        }
    }

    override fun campaignWebViewShowProduct(productId: String, sku: String?) {
        executeCallToAction {
            ShowProductNotifier.publish(ShowProductHandler.ResultParams(productId, sku))
        }
    }

    override fun campaignWebViewAddToCart() {
        executeCallToAction {
            AddToCartNotifier.publish { }
        }
    }

    /**
     * Messages are dropped when offerId is null, since CampaignLogger needs an offer id.
     */
    override fun campaignWebViewLog(message: String, level: String, sendOnce: Boolean, context: Map<String, JsonElement>?) {
        offerId?.let {
            CampaignLogger.write(offerId = it, message = message, levelString = level, sendOnce = sendOnce, context = context)
        }
    }

    /**
     * The event is built from the current offer id, so events sent without an offer id are
     * dropped.
     */
    override fun campaignWebViewSendOfferEvent(offerEvent: OfferEventType, productId: String?, sku: String?) {
        offerId?.let {
            val eventInfo = OfferEventInfo(offerEvent, it, productId, sku)
            OfferEventNotifier.publish(eventInfo)
        }
    }

    override fun campaignWebViewGetPageType(): PageType? {
        return viewController.pageType
    }

    /**
     * Counters are updated whether or not there is an offer id.
     */
    override fun campaignWebViewCount(key: String, count: Int) {
        Counter.count(key, count)
    }

    override fun campaignWebViewCountOnce(key: String, count: Int) {
        Counter.countOnce(key, count)
    }

    /**
     * The handler runs first, then the closed notice, then destroy. A handler that touches the
     * view controller therefore still sees it alive, and every call to action removes the widget
     * afterwards.
     */
    private fun executeCallToAction(handler: () -> Unit) {
        val dispatcher = ThreadDispatcher()
        dispatcher.runOnMain {
            Logger.write({ "Slider: Executing CTA handler" }, Level.DEBUG)
            handler.invoke()
            offerId?.let {
                ViewClosedNotifier.publish(it)
            }
            viewController.destroy()
        }
    }
}
