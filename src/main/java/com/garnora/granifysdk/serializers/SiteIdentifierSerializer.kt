/*
 * Converts a SiteIdentifier to and from one primitive string, so serialized data holds just its
 * identifier text rather than a nested object.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.SiteIdentifier
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object SiteIdentifierSerializer : KSerializer<SiteIdentifier> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("SiteIdentifier", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: SiteIdentifier) {
        encoder.encodeString(value.identifier)
    }

    /**
     * The decoded string is passed straight to the constructor, so "abc" round-trips to an
     * identifier of "abc".
     */
    override fun deserialize(decoder: Decoder): SiteIdentifier = SiteIdentifier(decoder.decodeString())
}
