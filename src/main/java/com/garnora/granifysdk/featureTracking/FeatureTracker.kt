/*
 * Groups the touch and scroll statistics updaters, which by default share the same match-request
 * mutator, so a single reset clears both.
 */
package com.garnora.granifysdk.featureTracking

import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal class FeatureTracker(
    matchRequestMutator: ModelMutator<MatchRequestModel>,
    val touchStatistics: TouchStatisticsUpdater = TouchStatisticsUpdater(matchRequestMutator),
    val scrollStatistics: ScrollStatisticsUpdater = ScrollStatisticsUpdater(matchRequestMutator)) {

    fun reset() {
        this.touchStatistics.reset()
        this.scrollStatistics.reset()
    }
}
