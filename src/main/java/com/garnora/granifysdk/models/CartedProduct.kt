/*
 * A product in the cart with a mutable quantity and add-to-cart count, serialized by a custom
 * serializer.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.CartedProductSerializer
import kotlinx.serialization.Serializable

@Serializable(with = CartedProductSerializer::class)
data class CartedProduct(val product: Product, var quantity: Int, var addToCartCount: Int)
