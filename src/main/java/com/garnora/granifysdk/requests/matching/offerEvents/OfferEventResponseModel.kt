/*
 * Wraps the acknowledgement flag of an offer event response, which the nested deserializer builds
 * from a JSONObject.
 */
package com.garnora.granifysdk.requests.matching.offerEvents

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

class OfferEventResponseModel(
        val acknowledgement: Boolean?,
) {
    internal class OfferEventResponseDeserializer : Deserializer<OfferEventResponseModel> {
        override fun toModel(json: JSONObject) =
                OfferEventResponseModel(
                        getAcknowledgement(json),
                )

        /**
         * A missing "ack" key gives null, 1 gives true and any other integer gives false.
         */
        private fun getAcknowledgement(json: JSONObject) = if (!json.has("ack")) null else json.getInt("ack") == 1
    }
}
