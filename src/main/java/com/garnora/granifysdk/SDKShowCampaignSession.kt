package com.garnora.granifysdk

import com.garnora.granifysdk.state.State

internal class SDKShowCampaignSession(private val campaignId: String) : (State.Accessor) -> Unit
{
    override fun invoke(accessor: State.Accessor)
    {
        // Without a session nothing is stored; the safe call skips the assignment.
        accessor.session?.forceMatchCampaign = campaignId
    }
}
