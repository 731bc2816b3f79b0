/*
 * Forwards each request to the remote source of a freshly built DataSource and hands whatever
 * NetworkResponse that source delivers straight to the caller's callback. No state is kept between
 * calls, since every function constructs its own DataSource. All functions suspend, so callers
 * must invoke them from a coroutine.
 */
package com.melrifen.styliticsdata.repository

import com.melrifen.styliticsdata.model.Outfits
import com.melrifen.styliticsdata.model.ReplacementItems
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.repository.datasource.DataSource

/**
 * Repository that executes all network requests through the remote data source.
 */
class Repository {
    /**
     * Members live in the companion, so callers reach them as Repository.outfits(...) without
     * holding an instance.
     */
    companion object {

        suspend fun outfits(filterInfo: Map<String, Any>,
                            shouldEnableMixAndMatch: Boolean,
                            response: (NetworkResponse<Outfits>) -> Unit){
            // The filter map and mix-and-match flag pass through unchanged; any shaping of the
            // request happens in the remote source.
            DataSource().remote.outfits(filterInfo, shouldEnableMixAndMatch) { response(it) }
        }

        suspend fun replacements(optionsInfo: Map<String, Any>,
                                 response: (NetworkResponse<ReplacementItems>) -> Unit) {
            DataSource().remote.replacements(optionsInfo) { response(it) }
        }

        /**
         * Unit results carry no body, so callers only learn success or failure from the response
         * type.
         */
        suspend fun engagements(trackingInfo: EngagementsTrackingInfo, response: (NetworkResponse<Unit>) -> Unit) {
            DataSource().remote.engagements(trackingInfo) { response(it) }
        }

        suspend fun purchases(purchasedItems: PurchasedItems, response: (NetworkResponse<Unit>) -> Unit) {
            DataSource().remote.purchases(purchasedItems) { response(it) }
        }

        suspend fun crashes(crashLog: Map<String, Any>, response: (NetworkResponse<Unit>) -> Unit) {
            DataSource().remote.crashes(crashLog) { response(it) }
        }

        suspend fun deviceMetrics(deviceMetricsDetails: Map<String, Any>, response: (NetworkResponse<Unit>) -> Unit) {
            DataSource().remote.deviceMetrics(deviceMetricsDetails) { response(it) }
        }
    }
}
