package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.requests.matching.events.EventTypes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Locale

/**
 * An event type as its lower-case name, e.g. "track_cart_start".
 */
object EventTypesSerializer : KSerializer<EventTypes> {
    override val descriptor = PrimitiveSerialDescriptor("EventTypes", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: EventTypes) =
        encoder.encodeString(value.name.lowercase(Locale.ROOT))

    override fun deserialize(decoder: Decoder) =
        EventTypes.valueOf(decoder.decodeString().uppercase(Locale.ROOT))
}
