/*
 * Wraps one product whose serialized form comes from a custom serializer.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.CartItemInfoProductSerializer
import kotlinx.serialization.Serializable

@Serializable(with = CartItemInfoProductSerializer::class)
data class CartItemInfoProduct(val product: Product)
