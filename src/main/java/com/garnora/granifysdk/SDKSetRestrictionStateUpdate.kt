package com.garnora.granifysdk

import com.garnora.granifysdk.models.RestrictionState
import com.garnora.granifysdk.state.State

internal class SDKSetRestrictionStateUpdate(private val restrictionState: RestrictionState) : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        // Applies the restriction state to state through the accessor's update method.
        accessor.updateRestrictionState(restrictionState)
    }
}
