package com.garnora.granifysdk

import com.garnora.granifysdk.models.CurrentProduct
import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.models.SiteStateData

internal class SDKSetCurrentProductSiteState(private val currentProduct: Product) : (SiteStateData) -> Unit
{
    override fun invoke(ssd: SiteStateData)
    {
        // Wraps the product in a new CurrentProduct, replacing any previous current product.
        ssd.currentProduct = CurrentProduct(currentProduct)
    }
}
