/*
 * Holds per-session state: the matching group, the session id, active offers keyed by offer id and
 * a bounded set of tracked products.
 */
package com.garnora.granifysdk.state

import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.models.MatchingGroup

/**
 * SessionInfo keeps role of storing active offers data
 */
internal class SessionInfo {
    companion object {
        private const val TRACKED_PRODUCT_LIMIT = 10_000

        @JvmStatic
        var forceMatchCampaignHolder: String? = null
    }

    var matchingGroup: MatchingGroup? = null
    var sessionId: Long? = null
    var activeOffers: MutableMap<String, CampaignWidget> = mutableMapOf()
    /**
     * Copies the static holder when the session is created, so later changes to the holder do not
     * affect an existing session.
     */
    var forceMatchCampaign: String? = forceMatchCampaignHolder
    val trackedProducts: TrackedProducts = TrackedProducts(TRACKED_PRODUCT_LIMIT)

    internal fun getActiveOffer(offerId: String?): CampaignWidget? {
        return activeOffers[offerId]
    }
}
