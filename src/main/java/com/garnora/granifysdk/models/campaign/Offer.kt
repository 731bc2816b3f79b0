/*
 * Reads an offer's optional value and coupon strings from JSON into a serializable Offer.
 */
package com.garnora.granifysdk.models.campaign

import com.garnora.granifysdk.serializers.Deserializer
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
class Offer(
  val value: String? = null,
  val coupon: String? = null,
) {
    class OfferDeserializer : Deserializer<Offer> {
        override fun toModel(json: JSONObject): Offer {
            // A missing key, JSON null or non-string value each give null, and none of these
            // throws.
            val value = if (json.isNull("value")) null else json.get("value") as? String
            val coupon = if (json.isNull("coupon")) null else json.get("coupon") as? String
            return Offer(value, coupon)
        }
    }
}
