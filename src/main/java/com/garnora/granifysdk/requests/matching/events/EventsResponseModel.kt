/*
 * Empty response model whose deserializer ignores the JSON and always returns a fresh instance.
 */
package com.garnora.granifysdk.requests.matching.events

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

internal class EventsResponseModel {

    class EventsResponseDeserializer : Deserializer<EventsResponseModel> {
        override fun toModel(json: JSONObject) = EventsResponseModel()
    }
}
