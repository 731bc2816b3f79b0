/*
 * Holds the touch time under "ttm" and the touch-start count under "ts". The first-update
 * timestamp is transient, so it is never serialized.
 */
package com.garnora.granifysdk.featureTracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class TouchStatistics(
    @SerialName("ttm")
    var touchTime: TouchTime = TouchTime(0.0),

    @SerialName("ts")
    var touchStart: TouchStart = TouchStart(0),

    @Transient
    var touchTimeStart: Long? = null,
) {
    companion object {
        /**
         * Seconds added to every computed touch time.
         */
        const val ASSUMED_TOUCH_TIME_SPAN = 0.1
    }
}
