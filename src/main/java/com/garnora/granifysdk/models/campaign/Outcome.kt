/*
 * Models an optional text, headline, style and locale, and builds one from an org.json object
 * through the nested deserializer; the class is also marked for kotlinx serialization.
 */
package com.garnora.granifysdk.models.campaign

import com.garnora.granifysdk.serializers.Deserializer
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
class Outcome(
    val text: String? = null,
    val headline: String? = null,
    val style: String? = null,
    val locale: String? = null
) {
    class OutcomeDeserializer : Deserializer<Outcome> {

        override fun toModel(json: JSONObject): Outcome {
            // isNull is true for both a missing key and JSON null, so get never throws here; a
            // non-string value such as 5 gives null.
            val text = if (json.isNull("text")) null else json.get("text") as? String
            val headline = if (json.isNull("headline")) null else json.get("headline") as? String
            val style = if (json.isNull("style")) null else json.get("style") as? String
            val locale = if (json.isNull("locale")) null else json.get("locale") as? String

            return Outcome(
                text = text,
                headline = headline,
                style = style,
                locale = locale
            )
        }
    }
}
