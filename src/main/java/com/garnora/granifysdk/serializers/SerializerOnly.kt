/*
 * Gives kotlinx.serialization a write-only serializer: implementers supply descriptor and
 * serialize, and any attempt to decode fails.
 */
package com.garnora.granifysdk.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

interface SerializerOnly<T> : KSerializer<T> {
    override val descriptor: SerialDescriptor

    /**
     * This default applies to every implementer and throws DeserializationUnsupportedException on
     * each call.
     */
    override fun deserialize(decoder: Decoder): T {
        throw DeserializationUnsupportedException()
    }

    override fun serialize(encoder: Encoder, value: T)
}
