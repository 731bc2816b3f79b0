/*
 * Declares the remote calls the repository can make: fetching outfits and replacement items, and
 * sending purchases, engagement tracking, device metrics and crash logs. Each call is a suspend
 * function that reports its result through a callback taking a NetworkResponse instead of
 * returning it. The send calls carry Unit as their response type, and every call except purchases
 * and engagements takes its input as a plain string-keyed map.
 */
package com.melrifen.styliticsdata.repository.datasource.remote

import com.melrifen.styliticsdata.model.Outfits
import com.melrifen.styliticsdata.model.ReplacementItems
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems
import com.melrifen.styliticsdata.network.NetworkResponse

internal interface IRemoteDataSource {

    suspend fun outfits(
        filterInfo: Map<String, Any>,
        shouldEnableMixAndMatch: Boolean,
        response: (NetworkResponse<Outfits>) -> Unit
    )

    suspend fun replacements(
        optionsInfo: Map<String, Any>,
        response: (NetworkResponse<ReplacementItems>) -> Unit
    )

    suspend fun purchases(
        purchasedItems: PurchasedItems,
        response: (NetworkResponse<Unit>) -> Unit
    )

    suspend fun engagements(
        trackingInfo: EngagementsTrackingInfo,
        response: (NetworkResponse<Unit>) -> Unit
    )

    suspend fun deviceMetrics(
        deviceMetricsDetails: Map<String, Any>,
        response: (NetworkResponse<Unit>) -> Unit
    )

    suspend fun crashes(
        crashLog: Map<String, Any>,
        response: (NetworkResponse<Unit>) -> Unit
    )
}
