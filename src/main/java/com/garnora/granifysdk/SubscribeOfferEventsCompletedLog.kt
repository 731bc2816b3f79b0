/*
 * Returns a fixed completion log line for subscribing to offer events.
 */
package com.garnora.granifysdk

internal class SubscribeOfferEventsCompletedLog(
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        return "Completed: subscribeOfferEvents"
    }
}
