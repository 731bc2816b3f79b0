/*
 * Serializable touch-start count under key "im", incremented on each update.
 */
package com.garnora.granifysdk.featureTracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TouchStart (
    @SerialName("im")
    var images: Int
)
