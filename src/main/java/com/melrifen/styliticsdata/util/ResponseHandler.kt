/*
 * Post-processes an outfits network response. On success it stamps the request id onto every
 * outfit and item, keeps only outfits with an image and at least one item, and fills in tracking
 * info. It then fires a LOAD engagement for the first kept outfit, or a VISIT engagement when none
 * survive but tracking info exists. It rebuilds the Outfits body, recording whether mix-and-match
 * applies. Non-success responses pass through unchanged.
 */
package com.melrifen.styliticsdata.util

import com.melrifen.styliticsdata.MelrifenData
import com.melrifen.styliticsdata.mnm.ExperienceConfigManager
import com.melrifen.styliticsdata.model.Outfit
import com.melrifen.styliticsdata.model.Outfits
import com.melrifen.styliticsdata.model.engagements.EngagementInfo
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.tracking.engagements.Event

internal object ResponseHandler {
    suspend fun processOutfitResponse(
        response: NetworkResponse<Outfits>,
        requestId: String,
        shouldEnableMixAndMatch: Boolean
    ): NetworkResponse<Outfits> {
        return when (response) {
            is NetworkResponse.Success -> {
                val originalData = response.body!!
                // Prefers the top-level account id and falls back to the first outfit's, even if
                // that outfit is later filtered out; null when both are missing.
                val accountId = originalData.accountId ?: originalData.list.firstOrNull()?.accountId
                val filteredOutfits = filter(response.body, requestId)
                val isMnMEnabled = isMixAndMatchEnabled(shouldEnableMixAndMatch)
                val trackingInfo = TrackingDataHandler.getOutfitReqResTrackingInfo(requestId)
                trackingInfo?.abGroup = TrackingDataHandler.abGroup(DataApiType.OUTFITS)
                //outfits - handle reco with item
                if (filteredOutfits.isNotEmpty()) {
                    val outFit = filteredOutfits.first()
                    trackingInfo?.apply {
                        this.accountId = accountId
                        // Resolves the tracked item number to an item id only by matching remoteId
                        // among the first kept outfit's items; no match leaves itemId unchanged.
                        if (this.itemNumber != null) {
                            val item = outFit.items?.find { it.remoteId == itemNumber }
                            item?.let { itemId = it.itemId }
                        }
                    }
                    MelrifenData.engagements(
                        EngagementsTrackingInfo(
                            Event.LOAD,
                            EngagementInfo.OutfitData(outFit, 0),
                            outFit.extraInfo
                        )
                    )
                } else if (trackingInfo != null) {
                    trackingInfo.accountId = accountId
                    MelrifenData.engagements(
                        EngagementsTrackingInfo(
                            Event.VISIT,
                            EngagementInfo.EventDetails(requestId)
                        )
                    )
                }
                // Engagement events fire before this widget check, so a hidden widget still
                // reports LOAD or VISIT while returning an empty list.
                val data = Outfits(
                    if (!ExperienceConfigManager.showWidget(DataApiType.OUTFITS)) emptyList() else filteredOutfits,
                    isMnMEnabled,
                    originalData.localizationVersion,
                    accountId
                )
                NetworkResponse.Success(
                    data,
                    response.headers
                )
            }
            else -> {
                response
            }
        }
    }

    private fun filter(data: Outfits, requestId: String): List<Outfit> {
        return data.list.filter {
            // Stamping happens inside the predicate, so rejected outfits also get the request id
            // written onto them.
            it.requestId = requestId
            it.items?.forEach { item -> item.requestId = requestId }
            (it.transparentImageUrl != null || it.imageUrl != null) && !it.items.isNullOrEmpty()
        }
    }

    /**
     * True only when both the remote experience config and the caller allow it.
     */
    private fun isMixAndMatchEnabled(shouldEnableMixAndMatch: Boolean): Boolean =
        ExperienceConfigManager.isMixAndMatchEnabled() && shouldEnableMixAndMatch
}
