package com.garnora.granifysdk

import com.garnora.granifysdk.state.SessionInfo
import com.garnora.granifysdk.state.State

internal class SDKSetCurrentProductSession(private val sku: String, private val productId: String, private val context: ActivatedSDKContext) : (State.Accessor, SessionInfo) -> Unit
{
    override fun invoke(accessor: State.Accessor, session: SessionInfo)
    {
        // Only queue a match mutation when a tracked product became current
        session.trackedProducts.setCurrent(sku, productId)?.let {
            // The request receives the Product returned by setCurrent, not the raw sku and
            // productId.
            context.matchRequestMutator.addMutation(SDKSetCurrentProductRequest(it))
        }
    }
}
