/*
 * Tracks touches in one TouchStatistics and queues a match-request mutation carrying it after each
 * update. The first update records a start time, and later updates recompute the elapsed time from
 * it. reset clears all three fields, so the next update acts as a first update again.
 */
package com.garnora.granifysdk.featureTracking

import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import java.math.BigDecimal
import java.util.Date

internal class TouchStatisticsUpdater(
    private val matchRequestMutator: ModelMutator<MatchRequestModel>,
    private val touchStatistics: TouchStatistics = TouchStatistics()
) {
    fun reset() {
        touchStatistics.touchTime = TouchTime(0.0)
        touchStatistics.touchTimeStart = null
        touchStatistics.touchStart = TouchStart(0)
    }

    fun update() {
        touchStatistics.touchTimeStart?.let {
            calculateTouchTime(it)
        } ?: onFirstUpdate()

        ++touchStatistics.touchStart.images

        addNewTouchMutation()
    }

    private fun calculateTouchTime(start: Long) {
        // Elapsed milliseconds divided by 1000, plus 0.1: 2500 ms gives 2.6.
        touchStatistics.touchTime.images =
            BigDecimal(Date().time - start).divide(BigDecimal(1000)).toDouble() +
                TouchStatistics.ASSUMED_TOUCH_TIME_SPAN
    }

    private fun onFirstUpdate() {
        touchStatistics.touchTimeStart = Date().time
        // After reset, touch time is 0.0, so the first update yields 0.1.
        touchStatistics.touchTime.images += TouchStatistics.ASSUMED_TOUCH_TIME_SPAN
    }

    private fun addNewTouchMutation() {
        matchRequestMutator.addMutation {
            it.mouseStatistics = touchStatistics
        }
    }
}
