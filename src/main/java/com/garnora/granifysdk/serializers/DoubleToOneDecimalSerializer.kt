package com.garnora.granifysdk.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.math.round

/**
 * A double rounded to one decimal place.
 */
object DoubleToOneDecimalSerializer : KSerializer<Double> {
    override val descriptor = PrimitiveSerialDescriptor("DoubleToOneDecimal", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Double) = encoder.encodeDouble(round(value * 10) / 10)

    override fun deserialize(decoder: Decoder) = decoder.decodeDouble()
}
