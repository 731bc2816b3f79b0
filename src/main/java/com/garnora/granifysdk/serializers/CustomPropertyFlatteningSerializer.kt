/*
 * Base for JSON serializers that lift the entries of a nested customProperties object into the
 * encoded object's top level; other elements pass through unchanged.
 */
package com.garnora.granifysdk.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

abstract class CustomPropertyFlatteningSerializer<T>(serializer: KSerializer<T>) : JsonTransformingSerializer<T>(serializer) {
    override fun transformSerialize(element: JsonElement): JsonElement {
        val obj = element as? JsonObject
        val customProp = obj?.get("customProperties") as? JsonObject
        return when {
            obj != null && customProp != null -> {
                // Map plus lets customProperties entries win, so a title key inside it overwrites
                // a top-level title.
                JsonObject(obj.minus("customProperties") + customProp)
            }
            else -> element
        }
    }
}
