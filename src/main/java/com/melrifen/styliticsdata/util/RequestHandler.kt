package com.melrifen.styliticsdata.util

import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.model.OutfitReqResTrackingInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems

/**
 * Prepares each request before it is sent. An outfits request keeps its tracking info under its
 * request id, for the engagements that come from its outfits; the query of the latest data request
 * is kept for the crash log. The API key is the client's, given to configure.
 */
internal object RequestHandler {

    suspend fun processFilterInfo(
        filterInfo: Map<String, Any>,
        shouldEnableMixAndMatch: Boolean,
        requestId: String,
        finalFilterInfo: suspend (Map<String, Any>) -> Unit
    ) {
        TrackingDataHandler.setOutfitReqResTrackingMap(
            requestId,
            OutfitReqResTrackingInfo(
                itemNumber = filterInfo["item_number"]?.toString(),
                pdpItemRemoteId = null,
                isMnmDisabled = !shouldEnableMixAndMatch,
                locale = ConfigManager.locale()
            )
        )
        SharedPrefUtil.saveRequestInfo("request_info", filterInfo)
        finalFilterInfo(filterInfo)
    }

    suspend fun processOptionsInfo(optionsInfo: Map<String, Any>, finalOptionsInfo: suspend (Map<String, Any>) -> Unit) {
        SharedPrefUtil.saveRequestInfo("request_info", optionsInfo)
        finalOptionsInfo(optionsInfo)
    }

    suspend fun processPurchaseItems(purchasedItems: PurchasedItems, send: suspend () -> Unit) {
        send()
    }

    fun xApiKey(): String = ConfigManager.apiKey()

    fun deviceMetricsApiKey(): String = ConfigManager.apiKey()
}
