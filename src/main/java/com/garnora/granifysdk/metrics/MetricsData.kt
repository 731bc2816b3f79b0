/*
 * Holds the metrics drained by one flushIfAnyMetrics call, split by type.
 */
package com.garnora.granifysdk.metrics

data class MetricsData(
    val continuousMetrics: Collection<Metric>,
    val sessionMetrics: Collection<Metric>,
)
