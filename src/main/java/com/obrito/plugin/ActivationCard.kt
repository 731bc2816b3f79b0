package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * A card with its payment instrument reference id and last 4 digits. Simple data class.
 *
 * @param paymentInstrumentReferenceId payment instrument reference id of this card
 * @param last4 last 4 digits of this card
 */
data class ActivationCard(
        val paymentInstrumentReferenceId: String,
        val last4: String) {
    /**
     * JSON keys are snake_case; each value comes from JsonTool's or-empty string lookup.
     */
    constructor(src: JsonObject) : this(
            JsonTool.getStringOrEmpty(src, "payment_instrument_reference_id"),
            JsonTool.getStringOrEmpty(src, "last_4")
    )
}
