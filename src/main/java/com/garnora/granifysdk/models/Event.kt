/*
 * Serializable analytics event with a type, a timestamp and a string map, written under the short
 * keys "e", "et" and "ed". toJSONObject encodes the event to text through RequestEncoder's format,
 * then parses that text into an org.json JSONObject. The companion builds an event stamped with
 * the current time that records the session's matching group id.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.requests.matching.events.EventTypes
import com.garnora.granifysdk.serializers.DateSerializer
import com.garnora.granifysdk.serializers.EventTypesSerializer
import com.garnora.granifysdk.state.State
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import org.json.JSONObject

@Serializable
data class Event(
    @SerialName("e")
    @Serializable(with = EventTypesSerializer::class)
    val event: EventTypes,

    @SerialName("et")
    @Serializable(with = DateSerializer::class)
    val eventTime: Date,

    @SerialName("ed")
    val data: Map<String, String>,
) {
    fun toJSONObject(): JSONObject {
        val encoder = RequestEncoder()
        val json = encoder.format.encodeToString(this)
        return JSONObject(json)
    }

    companion object {
        internal fun createEventWithMatchingGroup(eventType: EventTypes, state: State): Event =
            Event(
                event = eventType,
                eventTime = Date(),
                data = state.runSynced {
                    // With no session or no matching group, the literal "missing" is stored, so
                    // the "mg" key is always present.
                    val matchingGroupId = it.session?.matchingGroup?.groupId?.toString() ?: "missing"

                    mapOf("mg" to matchingGroupId)
                }
            )
    }
}
