/*
 * Records whether a campaign display may be shown, built from JSON by the nested deserializer,
 * which maps short keys onto the three fields.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

class ShownNotShown constructor(val campaignId: Int, val displayId: String, val canShow: Boolean) {

    override fun toString(): String =
        "campaignId=$campaignId, displayId=$displayId, canShow=$canShow"

    class ShownNotShownDeserializer : Deserializer<ShownNotShown> {

        override fun getOptionalVal(obj: JSONObject, key: String): Any? {
            return super.getOptionalVal(obj, key)
        }

        override fun toModel(json: JSONObject): ShownNotShown {
            // getInt, getString and getBoolean throw JSONException when a key is missing or holds
            // an incompatible value, so all three keys are required.
            val campaignId = json.getInt("cid")
            val displayId = json.getString("did")
            val canShow = json.getBoolean("ms")

            return ShownNotShown(campaignId, displayId, canShow)
        }
    }
}
