/*
 * Sends the SDK's network requests. Each suspend method prepares its input through helper objects,
 * calls an API client taken from RetrofitBuilder, and passes the NetworkResponse to the caller's
 * callback instead of returning it. Outfits, replacements and crash logs go to the data APIs.
 * Engagements and purchases go to the tracking APIs, and only when Do Not Track is off. Device
 * metrics go to a separate host under the same condition. The class holds no state of its own.
 */
package com.melrifen.styliticsdata.repository.datasource.remote

import com.melrifen.styliticsdata.mnm.ExperienceConfigManager
import com.melrifen.styliticsdata.model.Outfits
import com.melrifen.styliticsdata.model.ReplacementItems
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.network.RetrofitBuilder
import com.melrifen.styliticsdata.tracking.engagements.Engagements
import com.melrifen.styliticsdata.tracking.purchases.Purchases
import com.melrifen.styliticsdata.util.DoNotTrackManager
import com.melrifen.styliticsdata.util.ReplacementsUtil
import com.melrifen.styliticsdata.util.RequestHandler
import com.melrifen.styliticsdata.util.RequestIdGenerator
import com.melrifen.styliticsdata.util.ResponseHandler
import okhttp3.Headers

internal class RemoteDataSource : IRemoteDataSource {

    override suspend fun outfits(
        filterInfo: Map<String, Any>,
        shouldEnableMixAndMatch: Boolean,
        response: (NetworkResponse<Outfits>) -> Unit
    ) {
        // Experience data is refreshed before the request is built. The one requestId is passed
        // both to filter processing and to response processing, so the two steps share it.
        ExperienceConfigManager.refreshExperiencesData()
        val requestId = RequestIdGenerator.getRequestId()
        RequestHandler.processFilterInfo(
            filterInfo,
            shouldEnableMixAndMatch,
            requestId
        ) { finalFilterInfo ->
            val dataApisRequest = RetrofitBuilder.dataApisRequest
            // The caller's callback is reached only from inside processFilterInfo's block, after
            // the outfits call completes.
            response(
                ResponseHandler.processOutfitResponse(
                    dataApisRequest.outfits(finalFilterInfo),
                    requestId, shouldEnableMixAndMatch
                )
            )
        }
    }

    override suspend fun replacements(
        optionsInfo: Map<String, Any>,
        response: (NetworkResponse<ReplacementItems>) -> Unit
    ) {
        RequestHandler.processOptionsInfo(optionsInfo) {
            val dataApisRequest = RetrofitBuilder.dataApisRequest
            // The raw replacements response goes through ReplacementsUtil, whose own callback
            // result is forwarded unchanged.
            ReplacementsUtil.replacements(dataApisRequest.replacements(it)) { networkResponse ->
                response(networkResponse)
            }
        }
    }

    override suspend fun engagements(
        trackingInfo: EngagementsTrackingInfo,
        response: (NetworkResponse<Unit>) -> Unit
    ) {
        performTrackingIfNotDisabled({
            Engagements.createEngagementTrackingInfo(trackingInfo) {
                val trackingApisRequest = RetrofitBuilder.trackingApisRequest
                response(trackingApisRequest.engagements(it))
            }
        }, response)
    }

    override suspend fun purchases(
        purchasedItems: PurchasedItems,
        response: (NetworkResponse<Unit>) -> Unit
    ) {
        performTrackingIfNotDisabled({
            RequestHandler.processPurchaseItems(purchasedItems) {
                // The tracking data is built from purchasedItems itself, not from any value
                // processPurchaseItems hands to this block.
                Purchases.createPurchasesTrackingData(purchasedItems) {
                    val trackingApisRequest = RetrofitBuilder.trackingApisRequest
                    response(trackingApisRequest.purchases(it))
                }
            }
        }, response)
    }

    /**
     * When Do Not Track is on, the action is skipped and the caller still gets an ApiError with
     * empty headers. So engagements and purchases receive a callback on both paths.
     */
    private suspend fun performTrackingIfNotDisabled(
        trackingAction: suspend () -> Unit,
        response: (NetworkResponse<Unit>) -> Unit
    ) {
        if (DoNotTrackManager.isDoNotTrackEnabled()) {
            response(
                NetworkResponse.ApiError(
                    Headers.headersOf(),
                    "Tracking cannot be performed as the 'Do Not Track' option is enabled"
                )
            )
        } else {
            trackingAction()
        }
    }

    override suspend fun crashes(
        crashLog: Map<String, Any>,
        response: (NetworkResponse<Unit>) -> Unit
    ) {
        val dataApisRequest = RetrofitBuilder.dataApisRequest
        // Crash logs are sent whatever the Do Not Track setting, using the key from
        // RequestHandler.xApiKey().
        response(dataApisRequest.crashes(RequestHandler.xApiKey(), crashLog))
    }

    override suspend fun deviceMetrics(
        deviceMetricsDetails: Map<String, Any>,
        response: (NetworkResponse<Unit>) -> Unit
    ) {
        // Unlike performTrackingIfNotDisabled, this path returns without calling response when Do
        // Not Track is on, so the caller gets no callback.
        if (!DoNotTrackManager.isDoNotTrackEnabled()) {
            val deviceMetricsApiHost = RetrofitBuilder.deviceMetricsApiHost
            val deviceMetricsApiKey = RequestHandler.deviceMetricsApiKey()
            response(deviceMetricsApiHost.deviceMetrics(deviceMetricsApiKey, deviceMetricsDetails))
        }
    }
}
