package com.garnora.granifysdk.serializers

import org.json.JSONObject

/**
 * Builds a model from a response's JSON.
 */
interface Deserializer<T> {
    fun toModel(json: JSONObject): T?

    /**
     * The key's value, or null when it is missing or JSON null.
     */
    fun getOptionalVal(obj: JSONObject, key: String): Any? = if (obj.isNull(key)) null else obj.get(key)
}
