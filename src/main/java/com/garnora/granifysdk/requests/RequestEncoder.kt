/*
 * Serializes any value with kotlinx.serialization's default Json settings, either to text or, by
 * reparsing that text, to an org.json JSONObject. The serializer is resolved from the reified type
 * T, so T must be serializable and known at the call site.
 */
package com.garnora.granifysdk.requests

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.json.JSONObject

class RequestEncoder {
    val format = Json

    inline fun <reified T> toJSONObject(source: T): JSONObject {
        return JSONObject(format.encodeToString(format.serializersModule.serializer<T>(), source))
    }

    inline fun <reified T> toJSONString(source: T): String {
        return format.encodeToString(format.serializersModule.serializer<T>(), source)
    }
}
