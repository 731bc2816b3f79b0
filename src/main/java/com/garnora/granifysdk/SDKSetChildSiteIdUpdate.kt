package com.garnora.granifysdk

import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.state.State

internal class SDKSetChildSiteIdUpdate(private val childSiteId: SiteIdentifier?) : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        // Applies the child site id to state through the accessor's update method.
        accessor.updateChildSiteId(childSiteId)
    }
}
