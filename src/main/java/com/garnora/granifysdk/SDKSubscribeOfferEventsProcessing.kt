package com.garnora.granifysdk

/**
 * Supplies the fixed subscribeOfferEvents processing message each time it is invoked.
 */
internal class SDKSubscribeOfferEventsProcessing(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Processing: subscribeOfferEvents"
}
