/*
 * Every second, with no initial delay, drains stored metrics from each endpoint the
 * MetricCollector lists. Each non-empty batch is sent as its own POST to that endpoint's path. The
 * flush happens inside the endpoint queue's runSynchronized. The request body combines the shared
 * State with the batch's continuous and session metrics. Responses are deserialized but otherwise
 * ignored.
 */
package com.garnora.granifysdk.periodic

import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.metrics.HTTPMetricEndpoint
import com.garnora.granifysdk.metrics.MetricCollector
import com.garnora.granifysdk.metrics.MetricsData
import com.garnora.granifysdk.requests.JsonPostRequestDetails
import com.garnora.granifysdk.requests.JsonRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.requests.matching.metrics.MetricRequestModel
import com.garnora.granifysdk.requests.matching.metrics.MetricResponseModel
import com.garnora.granifysdk.state.State

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Collects stored metrics from each endpoint of [MetricCollector], converts them to [MetricRequestModel]s
 * and enqueues them in [VolleyRequester].
 */
internal class MetricRequestQueuer(
    private val state: State,
    private val volleyRequester: VolleyRequester,
    private val metricCollector: MetricCollector,
    executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
) : PeriodicRequestQueuer(INITIAL_DELAY_SECONDS, DELAY_PERIOD_SECONDS, executor) {
    companion object {
        private const val INITIAL_DELAY_SECONDS = 0L
        private const val DELAY_PERIOD_SECONDS = 1L
    }

    override fun queueRequest() {
        metricCollector.endpoints().forEach { endpoint ->
            if (endpoint.queue().hasAnyMetrics()) {
                // hasAnyMetrics is checked before entering runSynchronized, so endpoints with
                // nothing stored are skipped. If the flush still returns null, only that endpoint
                // is skipped and the loop goes on.
                val metrics = endpoint.queue().runSynchronized {
                    it.flushIfAnyMetrics()
                } ?: return@forEach // if null (not-expected), don't queue a request

                // One request is sent per endpoint per tick. A failure is only logged through
                // errorLogger; nothing here puts the flushed batch back into the endpoint queue.
                volleyRequester.queueRequest(
                    requestDetails = requestDetails(metrics, endpoint),
                    responseDeserializer = MetricResponseModel.MetricResponseDeserializer(),
                    errorLogger = { message, level -> Logger.write(message, level) },
                    successHandler = {
                        onSuccessfulRequest(it)
                    }
                )
            }
        }
    }

    /**
     * The body is the JSON form of a MetricRequestModel built from state and both metric lists.
     * The URL is taken from the endpoint itself rather than from site configuration.
     */
    private fun requestDetails(metricsData: MetricsData, endpoint: HTTPMetricEndpoint): JsonRequestDetails {
        val metricRequest = MetricRequestModel(
            state,
            metricsData.continuousMetrics,
            metricsData.sessionMetrics
        ).toJSONObject()

        return JsonPostRequestDetails(
            url = endpoint.path(),
            body = metricRequest
        )
    }

    /**
     * Called on a successful request to match server.
     */
    private fun onSuccessfulRequest(response: MetricResponseModel?) {}
}
