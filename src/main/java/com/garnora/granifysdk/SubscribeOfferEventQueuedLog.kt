/*
 * Log line naming the campaign id and the queued offer event info; the info is rendered through
 * its toString.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.OfferEventInfo
import com.garnora.granifysdk.models.campaign.Campaign

internal class SubscribeOfferEventQueuedLog(
        private val campaign: Campaign,
        private val info: OfferEventInfo
) : () -> String {
    override fun invoke(): String {
        return "Queueing offer event for campaign ${campaign.id}: $info"
    }
}
