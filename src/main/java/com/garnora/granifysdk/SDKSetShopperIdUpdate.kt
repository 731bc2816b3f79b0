package com.garnora.granifysdk

import com.garnora.granifysdk.models.ShopperId
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal class SDKSetShopperIdUpdate(private val shopperId: String) : (MatchRequestModel) -> Unit
{
    override fun invoke(it: MatchRequestModel)
    {
        // Overwrites any shopper id already on the request with this non-null value.
        it.siteShopperId = ShopperId(shopperId)
    }
}
