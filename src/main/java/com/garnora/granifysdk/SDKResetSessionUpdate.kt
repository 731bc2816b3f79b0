package com.garnora.granifysdk

import com.garnora.granifysdk.state.State

internal object SDKResetSessionUpdate : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        // When there is no session or no active offers, nothing is destroyed, but the reset below
        // still runs.
        accessor.session?.activeOffers?.forEach {
            it.value.destroy()
        }

        accessor.resetSession()
    }
}
