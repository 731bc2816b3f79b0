package com.garnora.granifysdk

import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal object SDKResetSessionClearMatch : (MatchRequestModel) -> Unit
{
    override fun invoke(it: MatchRequestModel)
    {
        it.resetSession = true
        it.addMatchingGroup(null)
        // This is the only step that differs from SDKShowCampaignRequest, which sets the forced
        // campaign instead of clearing it.
        it.forceMatchCampaign = null
    }
}
