package com.garnora.granifysdk.metrics

/**
 * Represents a metric for tracking data.
 *
 * @property key The key for the metric.
 * @property count The count of the metric.
 * @property type The type of the metric.
 */
data class Metric(val key: String, var count: Int, val type: MetricType) {
    /** Represents the type of a metric. */
    enum class MetricType {
        /** The metric is continuously tracked. */
        CONTINUOUS,

        /** The metric is tracked only for the current session. */
        SESSION
    }
}
