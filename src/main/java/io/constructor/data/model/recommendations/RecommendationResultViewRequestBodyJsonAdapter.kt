/*
 * Converts result-view request bodies between JSON objects and RecommendationResultViewRequestBody
 * values, mapping snake_case and short JSON keys onto constructor parameters. The child adapters
 * for each value type are looked up once from the Moshi instance at construction, and both
 * fromJson and toJson use them. fromJson stores each recognised key in a local slot and builds the
 * object only after the whole JSON object has been read, so keys may arrive in any order. toJson
 * writes all fifteen keys in the same order as the options table.
 */
package io.constructor.data.model.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter that reads and writes [RecommendationResultViewRequestBody] as a JSON object.
 */
@OptIn(ExperimentalStdlibApi::class)
public class RecommendationResultViewRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecommendationResultViewRequestBody>() {
    /**
     * The position of each name is the index selectName returns, and the when branches in fromJson
     * depend on it: "pod_id" is 0 and "_dt" is 14. Inserting or reordering a name means
     * renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "pod_id",
        "num_results_viewed",
        "result_page",
        "result_count",
        "result_id",
        "url",
        "c",
        "i",
        "s",
        "key",
        "ui",
        "us",
        "beacon",
        "section",
        "_dt",
    )

    /**
     * Shared by every required string property (pod_id, url, c, i, key); the trailing name only
     * labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "podId",
    )

    /**
     * Primitive int lookup used for num_results_viewed and s; unlike nullableIntAdapter, it is not
     * meant to produce null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "numResultsViewed",
    )

    /**
     * Boxed Int lookup so result_page and result_count can be null or absent without failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "resultPage",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "resultId",
    )

    /**
     * Used for the required "us" list; an absent or null "us" makes fromJson fail.
     */
    private val listOfNullableStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "us",
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "beacon",
    )

    /**
     * Boxed Long keeps _dt optional; the value is read into the local dt and passed back as _dt.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "_dt"
    )

    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("RecommendationResultViewRequestBody").append(')')
    }

    /**
     * Reads exactly one JSON object. A non-null local means its key was seen, and a duplicate key
     * overwrites the earlier value, so the last one wins.
     */
    override fun fromJson(reader: JsonReader): RecommendationResultViewRequestBody {
        // Every slot starts as null, meaning "not seen"; required slots are checked only once the
        // object has been fully read.
        var podId: String? = null
        var numResultsViewed: Int? = null
        var resultPage: Int? = null
        var resultCount: Int? = null
        var resultId: String? = null
        var url: String? = null
        var c: String? = null
        var i: String? = null
        var s: Int? = null
        var key: String? = null
        var ui: String? = null
        var us: List<String>? = null
        var beacon: Boolean? = null
        var section: String? = null
        var dt: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For an unknown name, selectName returns -1 without consuming it, so both the name
            // and its value must be skipped to keep the reader aligned.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null for a required key fails at once through
                    // unexpectedNull. This is separate from the missingProperty error that an
                    // absent key raises after the loop.
                    podId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "podId",
                        "pod_id",
                        reader,
                    )
                }

                1 -> {
                    numResultsViewed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "numResultsViewed",
                        "num_results_viewed",
                        reader,
                    )
                }

                // Optional keys accept null, which leaves the slot null exactly as if the key were
                // absent.
                2 -> resultPage = nullableIntAdapter.fromJson(reader)
                3 -> resultCount = nullableIntAdapter.fromJson(reader)
                4 -> resultId = nullableStringAdapter.fromJson(reader)
                5 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "url",
                        "url",
                        reader,
                    )
                }

                6 -> {
                    c = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "c",
                        "c",
                        reader,
                    )
                }

                7 -> {
                    i = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "i",
                        "i",
                        reader,
                    )
                }

                8 -> {
                    s = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "s",
                        "s",
                        reader,
                    )
                }

                9 -> {
                    key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "key",
                        "key",
                        reader,
                    )
                }

                10 -> ui = nullableStringAdapter.fromJson(reader)
                11 -> {
                    us = listOfNullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "us",
                        "us",
                        reader,
                    )
                }

                12 -> beacon = nullableBooleanAdapter.fromJson(reader)
                13 -> section = nullableStringAdapter.fromJson(reader)
                14 -> dt = nullableLongAdapter.fromJson(reader)
            }
        }
        // Required fields are checked in constructor-argument order. For example, {"pod_id":"p"}
        // passes podId and then fails reporting numResultsViewed / num_results_viewed as missing.
        reader.endObject()
        return RecommendationResultViewRequestBody(
            podId = podId ?: throw Util.missingProperty("podId", "pod_id", reader),
            numResultsViewed = numResultsViewed ?: throw Util.missingProperty(
                "numResultsViewed",
                "num_results_viewed",
                reader,
            ),
            resultPage = resultPage,
            resultCount = resultCount,
            resultId = resultId,
            url = url ?: throw Util.missingProperty("url", "url", reader),
            c = c ?: throw Util.missingProperty("c", "c", reader),
            i = i ?: throw Util.missingProperty("i", "i", reader),
            s = s ?: throw Util.missingProperty("s", "s", reader),
            key = key ?: throw Util.missingProperty("key", "key", reader),
            ui = ui,
            us = us ?: throw Util.missingProperty("us", "us", reader),
            beacon = beacon,
            section = section,
            _dt = dt,
        )
    }

    /**
     * Writes the value as a single object. A null value is rejected rather than written, so
     * callers that need null must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RecommendationResultViewRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key is always written, including nullable ones; whether null-valued keys appear in
        // the output depends on the writer's serializeNulls setting.
        writer.name("pod_id")
        stringAdapter.toJson(writer, value_.podId)
        writer.name("num_results_viewed")
        intAdapter.toJson(writer, value_.numResultsViewed)
        writer.name("result_page")
        nullableIntAdapter.toJson(writer, value_.resultPage)
        writer.name("result_count")
        nullableIntAdapter.toJson(writer, value_.resultCount)
        writer.name("result_id")
        nullableStringAdapter.toJson(writer, value_.resultId)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("c")
        stringAdapter.toJson(writer, value_.c)
        writer.name("i")
        stringAdapter.toJson(writer, value_.i)
        writer.name("s")
        intAdapter.toJson(writer, value_.s)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("ui")
        nullableStringAdapter.toJson(writer, value_.ui)
        writer.name("us")
        listOfNullableStringAdapter.toJson(writer, value_.us)
        writer.name("beacon")
        nullableBooleanAdapter.toJson(writer, value_.beacon)
        writer.name("section")
        nullableStringAdapter.toJson(writer, value_.section)
        writer.name("_dt")
        nullableLongAdapter.toJson(writer, value_._dt)
        writer.endObject()
    }
}
