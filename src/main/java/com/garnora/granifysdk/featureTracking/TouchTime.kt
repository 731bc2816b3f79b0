/*
 * Touch duration in seconds under key "im", serialized through DoubleToOneDecimalSerializer.
 */
package com.garnora.granifysdk.featureTracking

import com.garnora.granifysdk.serializers.DoubleToOneDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TouchTime(
    @SerialName("im")
    @Serializable(with = DoubleToOneDecimalSerializer::class)
    var images: Double,
)
