package com.garnora.granifysdk

import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel

internal class SDKSetCurrentProductRequest(private val currentProduct: Product) : (MatchRequestModel) -> Unit
{
    override fun invoke(request: MatchRequestModel)
    {
        // Passes a mutator to withSiteStateData instead of setting currentProduct on the request
        // directly.
        request.withSiteStateData(
            SDKSetCurrentProductSiteState(currentProduct)
        )
    }
}
