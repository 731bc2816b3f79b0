/*
 * Bundles cart and product state for custom serialization.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.SiteStateDataSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SiteStateDataSerializer::class)
data class SiteStateData constructor(var cartItemInfo: CartItemInfo? = null, private var product: Product? = null) {

    var restrictionState: Boolean? = null
    /**
     * Computed once from the constructor's product, so later changes to product do not update it;
     * as body properties, neither this nor restrictionState takes part in equals, hashCode or
     * copy.
     */
    var currentProduct: CurrentProduct? = CurrentProduct(product)

    companion object {
    }
}
