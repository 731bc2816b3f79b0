/*
 * Folds each scroll observation into running statistics and queues a mutation that copies them
 * into the match request model.
 */
package com.garnora.granifysdk.featureTracking

import com.garnora.granifysdk.models.ScrollableView
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import kotlin.math.abs

internal class ScrollStatisticsUpdater(
    private val matchRequestMutator: ModelMutator<MatchRequestModel>,
    private val scrollStatistics: ScrollStatistics = ScrollStatistics()) {

    fun update(scrollableView: ScrollableView) {
        scrollStatistics.scrollDepth = scrollableView.scrollDepth

        // Distance adds up absolute moves in either direction, so a previous position of 300 and a
        // new top of 120 adds 180.
        scrollStatistics.scrollDistance += calculateScrollDistance(scrollableView)

        scrollStatistics.scrollTop = scrollableView.scrollTop
        // Must come after the distance step, which reads the old previous position.
        scrollStatistics.previousPosition = scrollableView.scrollTop

        addScrollMutation()
    }

    /**
     * Clears the counters without queuing a mutation.
     */
    fun reset() {
        scrollStatistics.previousPosition = 0
        scrollStatistics.scrollDepth = 0.0
        scrollStatistics.scrollTop = 0
        scrollStatistics.scrollDistance = 0
    }

    private fun calculateScrollDistance(scrollableView: ScrollableView): Int {
        return abs(scrollableView.scrollTop - scrollStatistics.previousPosition)
    }

    /**
     * The lambda reads the statistics fields when it runs, not when it is added, so it writes
     * whatever values are current at that time.
     */
    private fun addScrollMutation() = matchRequestMutator.addMutation { requestModel ->
        requestModel.scrollDepth = scrollStatistics.scrollDepth
        requestModel.scrollDistance = scrollStatistics.scrollDistance
        requestModel.scrollTop = scrollStatistics.scrollTop
    }
}
