package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.StringOrInt
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * Serializes the [StringOrInt] type as a plain JSON string or number.
 *
 * The value is first encoded as a [StringOrIntSurrogateSerializer.StringOrIntSurrogate] object, and
 * [transformSerialize] then takes the value of its "string" key, or of its "int" key if there is none.
 */
object StringOrIntSerializer :
    JsonTransformingSerializer<StringOrInt>(StringOrIntSurrogateSerializer()) {

    override fun transformSerialize(element: JsonElement): JsonElement {
        require(element is JsonObject) {
            "Element must be a JSON object."
        }

        // This relies on null defaults being left out. If the Json instance encodes defaults,
        // "string" appears as JsonNull and an int value becomes null.
        return element["string"]
            ?: element["int"]
            ?: throw IllegalArgumentException(
                "Object must contain a 'string' or 'int' key."
            )
    }

    class StringOrIntSurrogateSerializer : SerializerOnly<StringOrInt> {
        @Serializable
        data class StringOrIntSurrogate(
            val string: String? = null,
            val int: Int? = null
        )

        /**
         * The descriptor comes from the surrogate, so the value is encoded as an object before the
         * transformation.
         */
        override val descriptor: SerialDescriptor = StringOrIntSurrogate.serializer().descriptor

        override fun serialize(encoder: Encoder, value: StringOrInt) {
            // Only one field is set, so IntWrapper(5) becomes {"int":5} and then the number 5.
            val surrogateValue = when (value) {
                is StringOrInt.StringWrapper -> StringOrIntSurrogate(string = value.string)
                is StringOrInt.IntWrapper -> StringOrIntSurrogate(int = value.int)
            }

            encoder.encodeSerializableValue(StringOrIntSurrogate.serializer(), surrogateValue)
        }
    }
}
