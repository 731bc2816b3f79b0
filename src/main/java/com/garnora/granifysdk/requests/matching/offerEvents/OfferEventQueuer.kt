/*
 * Sends single offer events to the matching server's offer_events endpoint through the shared
 * Volley requester. queueRequest builds a JSON POST from the offer event, campaign, shopper and
 * site identifiers, then queues it with a response deserializer and a callback that routes
 * requester messages to Logger. Any exception raised while building or queueing is caught and
 * logged, so callers never see it. For ACK events, a response lacking a true acknowledgement is
 * logged as an error.
 */
package com.garnora.granifysdk.requests.matching.offerEvents

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.OfferEventInfo
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.requests.JsonPostRequestDetails
import com.garnora.granifysdk.requests.JsonRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.state.ShopperInfo

internal class OfferEventQueuer(private val sdkConfig: SDKConfiguration,
                       private val volleyRequester: VolleyRequester) {

    companion object {
        /**
         * Forwards straight to the constructor, so each call returns a new instance.
         */
        fun create(sdkConfig: SDKConfiguration,
                   volleyRequester: VolleyRequester
        ): OfferEventQueuer {
            return OfferEventQueuer(sdkConfig, volleyRequester)
        }
    }

    fun queueRequest(
        offerEventInfo: OfferEventInfo,
        campaign: Campaign,
        shopperInfo: ShopperInfo,
        siteIdentifier: SiteIdentifier,
        childSiteIdentifier: SiteIdentifier?
    ) =
        executeWithExceptionHandling {
            volleyRequester.queueRequest(
                requestDetails(offerEventInfo, campaign, shopperInfo, siteIdentifier, childSiteIdentifier),
                OfferEventResponseModel.OfferEventResponseDeserializer(),
                { msg, level ->
                    Logger.write(msg, level)
                },
                { response ->
                    if (offerEventInfo.event === OfferEventType.ACK && response?.acknowledgement != true) {
                        // A null response and a missing or false acknowledgement all count as
                        // failure, because the safe call yields null and null is not true.
                        Logger.write("Matching failed to process offer event", Level.ERROR)
                    }
                }
            )
        }

    private fun requestDetails(
        offerEventInfo: OfferEventInfo,
        campaign: Campaign,
        shopperInfo: ShopperInfo,
        siteIdentifier: SiteIdentifier,
        childSiteIdentifier: SiteIdentifier?
    ): JsonRequestDetails {
        val requestModel = createRequestModel(offerEventInfo, sdkConfig, campaign, shopperInfo, siteIdentifier, childSiteIdentifier)

        return JsonPostRequestDetails(sdkConfig.siteConfiguration.matchingServerAddress + "/offer_events", requestModel.toJSONObject())
    }

    /**
     * Each request carries exactly one event name, taken from the event's toString, and multiMatch
     * is always false; childSiteId is null when no child site identifier is passed.
     */
    private fun createRequestModel(
        offerEventInfo: OfferEventInfo,
        sdkConfig: SDKConfiguration,
        campaign: Campaign,
        shopperInfo: ShopperInfo,
        siteIdentifier: SiteIdentifier,
        childSiteIdentifier: SiteIdentifier?
    ): OfferEventRequestModel =
        OfferEventRequestModel(
            campaignId = campaign.id,
            childSiteId = childSiteIdentifier?.identifier,
            events = arrayListOf(offerEventInfo.event.toString()),
            offerID = campaign.offerId,
            multiMatch = false,
            productID = offerEventInfo.productId,
            siteId = siteIdentifier.identifier,
            uuid = shopperInfo.uuid,
            protocolVersion = sdkConfig.protocolVersion,
            codeVersion = sdkConfig.codeVersion,
            sku = offerEventInfo.sku
        )

    // Logs any exception instead of letting it reach the caller
    private fun executeWithExceptionHandling(process: () -> Unit) {
        try {
            process()
        } catch (e: Exception) {
            Logger.write("OfferEventQueuer uncaught error: $e", Level.ERROR)
        }
    }

}
