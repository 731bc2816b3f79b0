/*
 * Reads restriction state at construction and copies the resulting flag into the match request's
 * site state data on mutate.
 */
package com.garnora.granifysdk.requests.matching.match.mutations

import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.mutators.ModelMutation
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.state.State

internal class RestrictionMutation(val state: State): ModelMutation<MatchRequestModel> {
	var restricted = false
	init {
		state.runSynced {
			// True if either the page restriction or the general restriction is RESTRICTED.
			restricted = it.pageRestriction == RestrictionState.RESTRICTED || it.restriction == RestrictionState.RESTRICTED
		}
	}

	override fun mutate(model: MatchRequestModel) {
		model.withSiteStateData { ssd ->
			ssd.restrictionState = restricted
		}
	}
}
