/*
 * Writes a Savings as a bare JSON number, its amount rounded to two decimals by RoundingHelper, in
 * the same way PriceSerializer writes a Price; it cannot be decoded.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.Savings
import com.garnora.granifysdk.util.RoundingHelper
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

object SavingsSerializer : SerializerOnly<Savings> {

    /**
     * The DOUBLE kind tells an enclosing descriptor to expect a number, which matches encodeDouble
     * below.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Savings", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Savings) {
        // Only the written value is rounded; the Savings object itself is left unchanged.
        val roundedAmount = RoundingHelper.roundToTwoDecimal(value.amount)
        encoder.encodeDouble(roundedAmount)
    }
}
