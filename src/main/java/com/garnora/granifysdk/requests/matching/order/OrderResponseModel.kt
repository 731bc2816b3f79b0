/*
 * Holds the matching server's reply to an order update.
 */
package com.garnora.granifysdk.requests.matching.order

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

internal class OrderResponseModel(val orderUpdated: Int) {
    class OrderResponseDeserializer : Deserializer<OrderResponseModel> {
        override fun toModel(json: JSONObject): OrderResponseModel? {
            // org.json's getInt throws JSONException if the key is missing or not numeric.
            val orderUpdated = json.getInt("order_updated")
            return OrderResponseModel(orderUpdated)
        }
    }
}
