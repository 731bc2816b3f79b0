package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.CartItemInfoSerializer

import kotlinx.serialization.Serializable

/**
 * Cart item info, keyed by SKU.
 */
@Serializable(CartItemInfoSerializer::class)
data class CartItemInfo(var items: Map<String, CartItemInfoProduct> = mapOf()) {
    /**
     * Alternative constructor accepting a list of products
     * @param products Products to include in the cart item info
     */
    constructor(products: Collection<Product>): this() {
        // When SKUs repeat, associate keeps the last product, so earlier products with that SKU
        // are dropped.
        items = products.associate {
            it.sku to CartItemInfoProduct(it)
        }
    }
}
