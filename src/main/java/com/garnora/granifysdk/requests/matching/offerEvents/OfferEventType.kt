/*
 * Lists the offer event types, each carrying the camel-case string that toString returns; from
 * parses such a string back to its constant.
 */
package com.garnora.granifysdk.requests.matching.offerEvents

import java.util.Locale

@Suppress("unused")
enum class OfferEventType(internal val type: String) {
    ACK("ack"),
    ADDCART("addCart"),
    CLKMIN("clkMin"),
    CLKUNMIN("clkUnmin"),
    CLKCLOSE("clkClose"),
    CLKTOGGLE("clkToggle"),
    CTA("cta"),
    CTAADDCART("ctaAddCart"),
    CTACHKOUT("ctaChkOut"),
    CTAVWPRD("ctaVwPrd"),
    VWPRD("vwPrd"),
    PRODSHOWN("prodShown"),
    COUPONSHOWN("couponShown");

    override fun toString() = type

    companion object {
        fun from(event: String) =
                try {
                    // Upper-casing finds the constant, and the check below then requires an exact
                    // case match: "addCart" yields ADDCART, but "addcart" fails.
                    val type = valueOf(event.uppercase(Locale.ROOT))
                    if (type.type != event) {
                        throw IllegalArgumentException("Invalid OfferEvent type: '$event'")
                    }
                    type
                } catch (e: IllegalArgumentException) {
                    throw IllegalArgumentException("Invalid OfferEvent type: '$event'")
                }
    }
}
