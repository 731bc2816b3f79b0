package com.garnora.granifysdk.metrics

import com.garnora.granifysdk.config.SDKConfiguration

/**
 * A HTTP endpoint for metrics.
 *
 * @property endpointPath The HTTP address for the endpoint.
 */
class HTTPMetricEndpoint(
    private val endpointPath: String,
) : MetricEndpoint {
    private val metricQueue = MetricQueue()
    /**
     * Returns the same queue that write fills, so callers can flush it inside runSynchronized.
     */
    fun queue(): MetricQueue = metricQueue

    /** The HTTP address for the endpoint. */
    override fun path(): String {
        return endpointPath
    }

    /**
     * Writes a Metric to the endpoint, processing any necessary business logic.
     *
     * @param metric The Metric to be written to the endpoint.
     */
    override fun write(metric: Metric) {
        // Only queues the metric; nothing is sent from here.
        metricQueue.add(metric)
    }

    companion object {
        /**
         * Creates an HTTPMetricEndpoint with the default endpoint path.
         * @return The HTTPMetricEndpoint instance for the default endpoint.
         */
        internal fun default(config: SDKConfiguration): HTTPMetricEndpoint {
            // The path is the site's matching server address followed by "/metric".
            return HTTPMetricEndpoint(
                config.siteConfiguration.matchingServerAddress + "/metric",
            )
        }
    }
}
