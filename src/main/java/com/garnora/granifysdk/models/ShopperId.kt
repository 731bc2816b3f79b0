/*
 * Holds a possibly null shopper identifier, serialized through ShopperIdSerializer rather than
 * generated serialization.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.ShopperIdSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = ShopperIdSerializer::class)
class ShopperId(val shopperId: String?) {

    companion object {
    }
}
