/*
 * Writes a Price as a bare JSON number, its amount rounded to two decimals by RoundingHelper, not
 * as an object; reading it back is unsupported.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.util.RoundingHelper
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

object PriceSerializer : SerializerOnly<Price> {

    /**
     * The DOUBLE primitive kind matches the single encodeDouble call below.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Price", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Price) {
        // Rounding happens only in the output; the Price object keeps its unrounded amount.
        val roundedAmount = RoundingHelper.roundToTwoDecimal(value.amount)
        encoder.encodeDouble(roundedAmount)
    }
}
