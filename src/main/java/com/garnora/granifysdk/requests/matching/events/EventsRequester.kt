/*
 * Sends one Event to the matching server. queueRequest hands the volley requester four things: a
 * POST request, an EventsResponseDeserializer, a callback that writes messages to Logger, and a
 * success callback. The URL is the site's matching server address with "/events" appended.
 */
package com.garnora.granifysdk.requests.matching.events

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Event
import com.garnora.granifysdk.requests.JsonPostRequestDetails
import com.garnora.granifysdk.requests.JsonRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.state.State

internal class EventsRequester(
    private val sdkConfig: SDKConfiguration,
    private val state: State,
    private val volleyRequester: VolleyRequester,
    private val event: Event,

    ) {

    fun queueRequest() {
        volleyRequester.queueRequest(
            requestDetails(),
            EventsResponseModel.EventsResponseDeserializer(),
            { message, level -> Logger.write(message, level) },
            { responseModel -> this.onSuccessfulRequest(responseModel) },
        )
    }

    private fun requestDetails(): JsonRequestDetails {
        // The body is built when requestDetails runs, so it reflects State at queue time, not at
        // construction.
        return JsonPostRequestDetails(
            url = this.url(),
            body = EventsRequestModel.create(sdkConfig, state, event).toJSONObject(),
        )
    }

    private fun url(): String {
        return this.sdkConfig.siteConfiguration.matchingServerAddress + "/events"
    }

    // The events response carries nothing to process.
    private fun onSuccessfulRequest(responseModel: EventsResponseModel?) {
    }

}
