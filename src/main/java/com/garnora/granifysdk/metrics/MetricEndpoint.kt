package com.garnora.granifysdk.metrics

interface MetricEndpoint {
    fun path(): String
    fun write(metric: Metric)
}
