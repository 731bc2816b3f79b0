/*
 * Builds the JSON body for posting one event. create reads the site id, shopper uuid and session
 * id from the shared State, taking each inside its own runSynced call. It stores the event as a
 * JSON array string. toJSONObject then serializes the model with the RequestEncoder format and
 * parses the result back into an org.json object keyed by the SerialName names.
 */
package com.garnora.granifysdk.requests.matching.events

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.models.Event
import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.state.State
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import org.json.JSONArray
import org.json.JSONObject

@Serializable
internal class EventsRequestModel(
    @SerialName("sid")
    val siteId: String? = null,

    @SerialName("id")
    val id: String? = null,

    @SerialName("s")
    val sessionId: String? = null,

    @SerialName("x")
    val protocolVersion: Int? = null,

    @SerialName("ev")
    val events: String? = null,
) {

    fun toJSONObject(): JSONObject {

        // Encoding to a string and reparsing it means the body carries the short SerialName keys
        // rather than the property names.
        val format = RequestEncoder().format

        val json = format.encodeToString(this)
        return JSONObject(json)
    }

    companion object {

        fun create(sdkConfig: SDKConfiguration, state: State, event: Event): EventsRequestModel {

            // The events field is text holding a one-element array, such as "[{...}]", rather than
            // a nested JSON array.
            val eventsJson = JSONArray(listOf(event.toJSONObject())).toString()

            return EventsRequestModel(
                siteId = state.runSynced { it.siteId.identifier },
                id = state.runSynced { it.shopper.uuid },
                sessionId = state.runSynced {
                    // A null session, or a session with no id, yields the literal "missing", so
                    // this field is never null.
                    if (it.session?.sessionId != null) it.session?.sessionId.toString() else "missing"
                },
                protocolVersion = sdkConfig.protocolVersion,
                events = eventsJson,
            )
        }
    }

}
