/*
 * Converts a WidgetData into JSON for a webview widget by copying its campaign fields into a flat
 * surrogate with snake_case keys and encoding that surrogate with its generated serializer. The
 * outer class passes this surrogate serializer to CustomPropertyFlatteningSerializer. The
 * campaign's org.json shared-data objects are turned into kotlinx JsonElements by reparsing their
 * text.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.campaigns.webview.WidgetData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject

internal class WidgetDataSerializer : CustomPropertyFlatteningSerializer<WidgetData>(WidgetDataSurrogateSerializer()) {

    class WidgetDataSurrogateSerializer : SerializerOnly<WidgetData> {

        /**
         * Uses the surrogate's descriptor because the surrogate, not WidgetData, is what gets
         * encoded, so the two must describe the same shape.
         */
        override val descriptor: SerialDescriptor = WidgetDataSurrogate.serializer().descriptor

        override fun serialize(encoder: Encoder, value: WidgetData) {
            // Empty values fall back to defaults: forceMatching is always an empty string, and
            // headline and offerId become empty strings when null. widgetEvent is built from
            // offerId, so offerId "42" gives "offer:42:shown".
            val surrogate = WidgetDataSurrogate(
                experiment = value.campaign.experiment,
                forceMatching = "",
                headline = value.campaign.outcome?.headline.orEmpty(),
                campaignId = value.campaign.id,
                campaignData = convertJsonObject(value.campaign.sharedData?.campaignData),
                isMultimatch = value.campaign.isMultiMatch,
                offerId = value.campaign.offerId.orEmpty(),
                sharedOfferData = convertJsonObject(value.campaign.sharedData?.sharedOfferData),
                sharedUserData = convertJsonObject(value.campaign.sharedData?.sharedUserData),
                shouldDisplay = value.shouldDisplay,
                url = value.assetURL,
                widgetEvent = "offer:${value.campaign.offerId}:shown",
                widgetStateData = convertJsonObject(value.campaign.sharedData?.widgetStateData)
            )

            encoder.encodeSerializableValue(
                WidgetDataSurrogate.serializer(),
                surrogate
            )
        }

        /**
         * The SerialName annotations set the JSON keys the widget receives; a property without
         * one, such as url, keeps its Kotlin name.
         */
        @Serializable
        class WidgetDataSurrogate(
            val experiment: String,
            @SerialName("force_matching")
            val forceMatching: String? = null,
            val headline: String,
            @SerialName("id")
            val campaignId: Int,
            @SerialName("campaign_data")
            val campaignData: JsonElement? = null,
            @SerialName("is_multimatch")
            val isMultimatch: Boolean,
            @SerialName("offer_id")
            val offerId: String? = null,
            @SerialName("shared_offer_data")
            var sharedOfferData: JsonElement? = null,
            @SerialName("shared_user_data")
            var sharedUserData: JsonElement? = null,
            @SerialName("should_display")
            val shouldDisplay: Boolean? = null,
            val url: String? = null,
            @SerialName("widget_event")
            val widgetEvent: String? = null,
            @SerialName("widget_state_data")
            var widgetStateData: JsonElement? = null
        )

        /**
         * Returns null for a null input; otherwise the object is printed to text and parsed back.
         * Because the text comes from a JSONObject, it parses to a JSON object.
         */
        private fun convertJsonObject(jsonObject: JSONObject?): JsonElement? {
            return jsonObject?.toString()?.let {
                Json.parseToJsonElement(it).jsonObject
            }
        }
    }
}
