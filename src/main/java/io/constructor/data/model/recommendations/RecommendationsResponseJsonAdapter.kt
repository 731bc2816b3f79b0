/*
 * Converts recommendations responses between JSON objects and RecommendationsResponse values. All
 * four properties are nullable, so fromJson never fails on an absent or null key, and it skips
 * unrecognised keys. The nested "response" object is handled by whatever adapter Moshi supplies
 * for RecommendationsResponseInner, while "request" is read as a loosely typed string-keyed map.
 */
package io.constructor.data.model.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi adapter that reads and writes [RecommendationsResponse] as a JSON object.
 */
public class RecommendationsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecommendationsResponse>() {
    /**
     * Indices 0 to 3 must match the when branches in fromJson; "rawData" is matched in camelCase,
     * unlike "result_id".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "response",
        "result_id",
        "request",
        "rawData"
    )

    /**
     * Delegates the nested object to Moshi's adapter for RecommendationsResponseInner; the adapter
     * is resolved once here and reused for both reading and writing.
     */
    private val nullableRecommendationsResponseInnerAdapter: JsonAdapter<RecommendationsResponseInner?> = moshi.adapter(
        RecommendationsResponseInner::class.java,
        emptySet(),
        "response"
    )

    /**
     * Shared by result_id and rawData, and both may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "resultId"
    )

    /**
     * Because values are typed Any?, nested request values come back in Moshi's generic forms,
     * such as maps, lists, strings, booleans, and numbers as Double.
     */
    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.javaObjectType
            ),
            emptySet(),
            "request"
        )

    override fun toString(): String {
        return buildString(45) {
            append("GeneratedJsonAdapter(")
                .append("RecommendationsResponse")
                .append(')')
        }
    }

    /**
     * Absent keys stay null and a duplicate key keeps its last value, so an empty object {} yields
     * a response with all four properties null.
     */
    override fun fromJson(reader: JsonReader): RecommendationsResponse {
        var response: RecommendationsResponseInner? = null
        var resultId: String? = null
        var request: Map<String, Any?>? = null
        var rawData: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names are not consumed by selectName, so both the name and its value are
            // skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> response = nullableRecommendationsResponseInnerAdapter.fromJson(reader)
                1 -> resultId = nullableStringAdapter.fromJson(reader)
                2 -> request = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                3 -> rawData = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return RecommendationsResponse(
            response = response,
            resultId = resultId,
            request = request,
            rawData = rawData
        )
    }

    /**
     * A null value is rejected instead of being written; wrap this adapter with nullSafe() to
     * allow nulls.
     */
    override fun toJson(writer: JsonWriter, value_: RecommendationsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four keys are written in options order, and null values are emitted or dropped
        // according to the writer's serializeNulls setting.
        writer.name("response")
        nullableRecommendationsResponseInnerAdapter.toJson(writer, value_.response)
        writer.name("result_id")
        nullableStringAdapter.toJson(writer, value_.resultId)
        writer.name("request")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.request)
        writer.name("rawData")
        nullableStringAdapter.toJson(writer, value_.rawData)
        writer.endObject()
    }
}
