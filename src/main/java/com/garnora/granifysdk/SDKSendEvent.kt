package com.garnora.granifysdk

import com.garnora.granifysdk.models.Event
import com.garnora.granifysdk.requests.matching.events.EventsRequester
import com.garnora.granifysdk.state.State

internal class SDKSendEvent(private val context: ActivatedSDKContext, private val event: Event) : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        // Creates one EventsRequester per event from the activated context and queues its request.
        EventsRequester(
            context.sdkConfiguration,
            context.state,
            context.volleyRequester,
            event
        ).queueRequest()
    }
}
