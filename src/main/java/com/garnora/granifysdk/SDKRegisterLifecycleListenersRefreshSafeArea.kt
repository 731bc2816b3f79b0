package com.garnora.granifysdk

import com.garnora.granifysdk.state.State

/**
 * Stateless singleton; refreshes the safe area through the given State accessor.
 */
internal object SDKRegisterLifecycleListenersRefreshSafeArea : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        accessor.refreshSafeArea()
    }
}
