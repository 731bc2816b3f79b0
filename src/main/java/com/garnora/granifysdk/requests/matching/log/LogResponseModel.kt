/*
 * Parses the log endpoint's reply, keeping only its integer "sent" field.
 */
package com.garnora.granifysdk.requests.matching.log

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

data class LogResponseModel(val sentFlag: Int) {
    class LogResponseDeserializer : Deserializer<LogResponseModel> {
        override fun toModel(json: JSONObject): LogResponseModel {
            // getInt throws JSONException if "sent" is missing or cannot be read as an int.
            val sent = getSentVal(json, "sent") as Int
            return LogResponseModel(sent)
        }

        private fun getSentVal(json: JSONObject, key: String): Any {
            return json.getInt(key)
        }
    }
}
