package com.garnora.granifysdk

import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal class SDKShowCampaignRequest(private val campaignId: String) : (MatchRequestModel) -> Unit
{
    override fun invoke(it: MatchRequestModel)
    {
        // Same reset as SDKResetSessionClearMatch, but forces this campaign instead of clearing
        // it.
        it.resetSession = true
        it.addMatchingGroup(null)
        it.forceMatchCampaign = campaignId
    }
}
