/*
 * Pairs a discount code with its amount, and the Price is serialized through PriceSerializer.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.PriceSerializer
import kotlinx.serialization.Serializable

@Serializable
data class DiscountCode(
    val code: String,
    @Serializable(with = PriceSerializer::class)
    val amount: Price
)
