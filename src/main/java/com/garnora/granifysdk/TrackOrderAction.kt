/*
 * Tracks an order on an activated context. It logs the start and sends a track-order start event.
 * It then hands the order to a new OrderRequester built from the context's configuration, state
 * and Volley requester. Finally it sends the end event and logs completion.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Event
import com.garnora.granifysdk.models.Order
import com.garnora.granifysdk.requests.matching.events.EventTypes
import com.garnora.granifysdk.requests.matching.order.OrderRequester

internal class TrackOrderAction(
        private val orderLogDetails: String,
        private val sdk: SDK,
        private val details: Order
) : (ActivatedSDKContext) -> Unit {
    override fun invoke(context: ActivatedSDKContext) {
        Logger.write(message = "Processing: $orderLogDetails", level = Level.INFO)
        sdk.sendEvent(Event.createEventWithMatchingGroup(
                EventTypes.TRACK_ORDER_START, context.state), context)
        OrderRequester(
                context.sdkConfiguration,
                context.state,
                context.volleyRequester
        ).queueRequest(details)
        // This follows queueRequest directly, so the start and end events bracket only that call.
        sdk.sendEvent(Event.createEventWithMatchingGroup(
                EventTypes.TRACK_ORDER_END, context.state), context)
        Logger.write(message = TrackOrderCompletedLog(orderLogDetails), level = Level.INFO)
    }
}
