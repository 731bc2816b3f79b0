/*
 * Maps a product to its sku, in the shape of a joinToString transform, for building sku lists.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.Product

internal object SkuListMapper : (Product) -> CharSequence {
    override fun invoke(it: Product): CharSequence {
        return it.sku
    }
}
