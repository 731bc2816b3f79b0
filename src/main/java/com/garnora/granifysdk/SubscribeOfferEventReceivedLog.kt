/*
 * Log line for a received offer event, showing its info through its toString.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.OfferEventInfo

internal class SubscribeOfferEventReceivedLog(
        private val info: OfferEventInfo
) : () -> String {
    override fun invoke(): String {
        return "Received offer event: $info"
    }
}
