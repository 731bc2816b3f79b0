package com.garnora.granifysdk

import com.garnora.granifysdk.featureTracking.ActivityTracker
import com.garnora.granifysdk.state.State

/**
 * Stateless reader returning the ActivityTracker held by the given State accessor.
 */
internal object SDKRegisterLifecycleListenersActivityTracker : (State.Accessor) -> ActivityTracker
{
    override fun invoke(accessor: State.Accessor): ActivityTracker = accessor.activityTracker
}
