/*
 * Serializable snapshot mapping metric keys to counts, continuous under c and session under co.
 */
package com.garnora.granifysdk.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MetricQueueSerialData(
    @SerialName("c")
    val continuousMetrics: HashMap<String, Int>,

    @SerialName("co")
    val sessionMetrics: HashMap<String, Int>
)
