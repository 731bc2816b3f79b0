package com.garnora.granifysdk.metrics

import com.garnora.granifysdk.config.SDKConfiguration

/**
 * Collects and manages metrics, interfacing with endpoints to log data.
 *
 * This class allows for the addition of custom endpoints or will default to a standard HTTP endpoint configuration.
 *
 * @constructor Initializes the collector with optional endpoints. Defaults to a standard HTTP endpoint if none provided.
 * @param endpoints A list of HTTPMetricEndpoint instances.
 */
class MetricCollector(private val config: SDKConfiguration, endpoints: List<HTTPMetricEndpoint>) {
    /** The endpoints to which metrics are sent. */
    private var endpoints: List<HTTPMetricEndpoint> = endpoints

    init {
        // An empty list is swapped for the default endpoint, so the collector always writes to at
        // least one endpoint.
        if (endpoints.isEmpty()) {
            this.endpoints = createDefaultEndpoints(config)
        }
    }

    /** Initializes the collector with a single default endpoint. */
    constructor(config: SDKConfiguration) : this(config, createDefaultEndpoints(config))

    /** Returns the endpoints to which metrics are sent. */
    fun endpoints(): List<HTTPMetricEndpoint> = endpoints

    /**
     * Adds a new value for the given key with the specified metric type.
     *
     * @param key The key for the metric.
     * @param count The count of the metric.
     * @param type The type of the metric.
     */
    fun add(key: String, count: Int, type: Metric.MetricType) {
        // A new Metric is built per call, and every endpoint gets this same instance; a queue
        // keeps a copy of a continuous one and adds later counts to that.
        sendMetricToEndpoints(Metric(key, count, type))
    }

    /**
     * Sends a single Metric to all associated endpoints.
     *
     * @param metric The metric to send.
     */
    private fun sendMetricToEndpoints(metric: Metric) {
        // Endpoints are written in list order on the caller's thread.
        for (endpoint in endpoints) {
            endpoint.write(metric)
        }
    }

    companion object {
        /** Creates a default set of HTTP metric endpoints. */
        private fun createDefaultEndpoints(config: SDKConfiguration): List<HTTPMetricEndpoint> {
            return listOf(HTTPMetricEndpoint.default(config))
        }
    }
}
