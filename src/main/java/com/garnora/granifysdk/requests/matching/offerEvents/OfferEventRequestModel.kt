/*
 * Holds the fields of an offer event request and converts them to a JSONObject by serializing the
 * model to a JSON string with the encoder's format, then parsing that string.
 */
package com.garnora.granifysdk.requests.matching.offerEvents

import com.garnora.granifysdk.requests.RequestEncoder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import org.json.JSONObject

@Serializable
class OfferEventRequestModel(
        @SerialName("cid") val campaignId: Int? = null,
        @SerialName("csid") val childSiteId: String? = null,
        var events: ArrayList<String>? = null,
        @SerialName("oid") val offerID: String? = null,
        @SerialName("mm") val multiMatch: Boolean? = null,
        @SerialName("pid") val productID: String? = null,
        @SerialName("sid") val siteId: String? = null,
        val uuid: String? = null,
        @SerialName("x") val protocolVersion: Int? = null,
        @SerialName("cv") val codeVersion: String? = null,
        val sku: String? = null,
) {
        /**
         * Keys follow the SerialName values, so campaignId 5 becomes "cid": 5, while events and
         * uuid keep their own names.
         */
        fun toJSONObject() = RequestEncoder().format.run { JSONObject(encodeToString(this@OfferEventRequestModel)) }
}
