/*
 * Runs the match cycle on the PeriodicRequestQueuer schedule, starting at once and repeating every
 * second. Each tick, inside state.runSynced, checks that the activity tracker reports ACTIVE,
 * builds a match request using requestMutator, and posts it to the matching server through
 * VolleyRequester. A non-null deserialized response goes to MatchResponseProcessor, which by
 * default is built with the same state and requestMutator instances as this class.
 */
package com.garnora.granifysdk.periodic

import com.garnora.granifysdk.campaigns.campaignLoader.CampaignLoader
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.featureTracking.ActivityState
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.JsonPostRequestDetails
import com.garnora.granifysdk.requests.JsonRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.requests.matching.match.MatchResponseModel
import com.garnora.granifysdk.requests.matching.match.MatchResponseProcessor
import com.garnora.granifysdk.state.State
import com.garnora.granifysdk.util.ThreadDispatcher

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * While the app is active, periodically builds a [MatchRequestModel], enqueues it in [VolleyRequester]
 * and passes the responses to [MatchResponseProcessor].
 */
internal class MatchQueuer(
    private val sdkConfig: SDKConfiguration,
    private val state: State,
    private val requestMutator: ModelMutator<MatchRequestModel>,
    private val volleyRequester: VolleyRequester,
    private val consumer: MatchResponseProcessor = MatchResponseProcessor(
        state,
        requestMutator,
        CampaignLoader(sdkConfig, state),
        ThreadDispatcher(),
        sdkConfig
    ),
    executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
) : PeriodicRequestQueuer(INITIAL_DELAY_SECONDS, DELAY_PERIOD_SECONDS, executor) {
    companion object {
        private const val INITIAL_DELAY_SECONDS = 0L
        private const val DELAY_PERIOD_SECONDS = 1L
    }

    private var started = false

    override fun queueRequest() {
        // requestDetails also reads state, and it runs within the same runSynced block as the
        // ACTIVE check. So the request is built from the state seen by that check.
        state.runSynced { stateAccessor ->
            if (stateAccessor.activityTracker.currentActivityState == ActivityState.ACTIVE) {
                queueInVolleyRequester()
            }
        }
    }

    private fun queueInVolleyRequester() {
        volleyRequester.queueRequest(
            requestDetails = requestDetails(),
            responseDeserializer = MatchResponseModel.MatchResponseDeserializer(),
            errorLogger = { message, level -> Logger.write(message, level) },
            successHandler = {
                handleResponse(it)
            }
        )
    }

    private fun requestDetails(): JsonRequestDetails {
        // A new request model is created on every tick, and requestMutator is passed to
        // buildRequest. The default consumer holds this same mutator instance.
        val matchRequest = MatchRequestModel.create(
            sdkConfig,
            state,
        ).buildRequest(requestMutator)
        return JsonPostRequestDetails(
            url = "${sdkConfig.siteConfiguration.matchingServerAddress}/match",
            body = matchRequest
        )
    }

    private fun handleResponse(matchResponse: MatchResponseModel?) {
        // The response is consumed through the base class's executeWithExceptionHandling. A null
        // response reaching the success handler is logged as a warning instead of being consumed.
        executeWithExceptionHandling {
            if (matchResponse != null) {
                consumer.consume(matchResponse)
            } else {
                Logger.write("Unexpected null match response", Level.WARN)
            }
        }
    }
}
