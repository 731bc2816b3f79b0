/*
 * Encodes a CartItemInfo as a plain map from string keys to CartItemInfoProduct entries, writing
 * only its items map through a delegate map serializer. It implements only the encoding side.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.CartItemInfo
import com.garnora.granifysdk.models.CartItemInfoProduct
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Encoder

class CartItemInfoSerializer : SerializerOnly<CartItemInfo> {
    private val delegateSerializer: KSerializer<Map<String, CartItemInfoProduct>> =
        MapSerializer(String.serializer(), CartItemInfoProduct.serializer())
    /**
     * Built from the delegate map's descriptor under the serial name CartItemInfo, so the declared
     * shape matches what serialize writes.
     */
    override val descriptor: DelegateSerialDescriptor =
        DelegateSerialDescriptor("CartItemInfo", delegateSerializer.descriptor)


    override fun serialize(encoder: Encoder, value: CartItemInfo) {
        encoder.encodeSerializableValue(delegateSerializer, value.items)
    }
}
