package com.garnora.granifysdk

import com.garnora.granifysdk.models.ShopperId
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal object SDKClearShopperIdUpdate : (MatchRequestModel) -> Unit
{
    override fun invoke(it: MatchRequestModel)
    {
        // Assigns a ShopperId holding null, not null itself, to clear the id.
        it.siteShopperId = ShopperId(null)
    }
}
