/*
 * Encodes a ShopperId as its plain string value, or as null when the id is absent; only encoding
 * is defined here.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.ShopperId
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

internal object ShopperIdSerializer : SerializerOnly<ShopperId> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ShopperId", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ShopperId) {
        // A missing id falls through to the run branch and is written as null, not as an empty
        // string.
        value.shopperId?.let {
            encoder.encodeString(it)
        } ?: run {
            encoder.encodeNull()
        }
    }
}
