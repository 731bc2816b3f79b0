/*
 * Builds a payment instrument from a JSON object, reading booleans that are absent as false. It
 * can also scan a JSON array for the first physical card that does not belong to an authorized
 * user. The search never returns null and gives a placeholder when nothing matches.
 */
package com.obrito.plugin.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

data class PaymentInstrument(
        val firstName: String,
        val lastName: String,
        val type: String,
        val referenceId: String,
        val last4: String,
        val frozen: Boolean,
        val isAuthorizedUser: Boolean
) {
    constructor(jsonObject: JsonObject) : this(
            JsonTool.getStringOrEmpty(jsonObject, "first_name"),
            JsonTool.getStringOrEmpty(jsonObject, "last_name"),
            JsonTool.getStringOrEmpty(jsonObject, "payment_instrument_type"),
            JsonTool.getStringOrEmpty(jsonObject, "payment_instrument_reference_id"),
            JsonTool.getStringOrEmpty(jsonObject, "payment_instrument_last4"),
            JsonTool.getBoolean(jsonObject, "customer_frozen", false),
            JsonTool.getBoolean(jsonObject, "authorized_user", false)
    )

    companion object {
        // @JvmStatic lets Java call this as a static method on PaymentInstrument.
        @JvmStatic
        fun findPaymentInstrument(jsonArray: JsonArray?, frozen: Boolean): PaymentInstrument {
            // A null array skips the loop. asJsonObject requires each element to be a JSON object.
            // Matches are checked in array order, so for [authorized physical, primary physical]
            // the second one is returned.
            jsonArray?.forEach { existingPaymentInstrument ->
                val candidate = PaymentInstrument(existingPaymentInstrument.asJsonObject)
                if ("PHYSICAL_CARD" == candidate.type && !candidate.isAuthorizedUser) {
                    return candidate
                }
            }
            // With no match, the result has empty strings, the caller's frozen flag, and
            // isAuthorizedUser set to false.
            return PaymentInstrument("", "", "", "", "", frozen, false)
        }
    }
}
