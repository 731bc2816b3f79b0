/*
 * Converts GenericResultClickRequestBody to and from a JSON object keyed by the names declared on
 * the data class. The constructor builds every delegate adapter once from the given Moshi, and
 * fromJson and toJson share them. fromJson gathers each value into a nullable local and builds the
 * body only after the object closes. This lets it tell a required key sent as null apart from one
 * that never appeared. toJson writes the same twelve names in a fixed order.
 */
package io.constructor.data.model.tracking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class GenericResultClickRequestBodyJsonAdapter(moshi: Moshi) :
        JsonAdapter<GenericResultClickRequestBody>() {
    /**
     * A name's position here is the branch number in fromJson's when. Reordering or inserting a
     * name means renumbering those branches; for example "s" is index 5 and must land in the Int
     * branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("item_name", "item_id",
            "variation_id", "c", "i", "s", "key", "ui", "us", "beacon", "section", "_dt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "itemName")

    /**
     * Serves variationId, ui and section, whose null results are stored rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "variationId")

    /**
     * Backs the required s property; fromJson turns a null result into an error.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "s")

    private val listOfNullableStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "us")

    /**
     * javaObjectType requests boxed Boolean so a JSON null can be returned as null for beacon.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "beacon")

    /**
     * Boxed Long for the same reason, so _dt may be null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "_dt")

    /**
     * Capacity 51 is the exact length of the result: 21 characters of prefix, 29 of class name and
     * 1 closing parenthesis.
     */
    public override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("GenericResultClickRequestBody").append(')')
    }

    /**
     * A key that appears twice keeps its last value, because each branch overwrites its local.
     */
    public override fun fromJson(reader: JsonReader): GenericResultClickRequestBody {
        var itemName: String? = null
        var itemId: String? = null
        var variationId: String? = null
        var c: String? = null
        var i: String? = null
        var s: Int? = null
        var key: String? = null
        var ui: String? = null
        var us: List<String>? = null
        var beacon: Boolean? = null
        var section: String? = null
        var _dt: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any name not listed there.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails at once through unexpectedNull,
                // which names both the Kotlin property and the JSON key.
                0 -> itemName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemName",
                        "item_name", reader)
                1 -> itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId",
                        "item_id", reader)
                // An explicit null here leaves the local null, the same as when the key is absent.
                2 -> variationId = nullableStringAdapter.fromJson(reader)
                3 -> c = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("c", "c", reader)
                4 -> i = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("i", "i", reader)
                5 -> s = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("s", "s", reader)
                6 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
                        reader)
                7 -> ui = nullableStringAdapter.fromJson(reader)
                8 -> us = listOfNullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "us", "us", reader)
                9 -> beacon = nullableBooleanAdapter.fromJson(reader)
                10 -> section = nullableStringAdapter.fromJson(reader)
                11 -> _dt = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName left the name unconsumed, so both the name and its value must be
                    // skipped before the next hasNext.
                    reader.skipValue()
                }
            }
        }
        // Construction waits for the closed object, since absence is only known after every name
        // has been seen.
        reader.endObject()
        // Required keys never seen raise missingProperty; for example, a body without "key" gets
        // through the loop but fails here.
        return GenericResultClickRequestBody(
            itemName = itemName ?: throw Util.missingProperty("itemName", "item_name", reader),
            itemId = itemId ?: throw Util.missingProperty("itemId", "item_id", reader),
            variationId = variationId,
            c = c ?: throw Util.missingProperty("c", "c", reader),
            i = i ?: throw Util.missingProperty("i", "i", reader),
            s = s ?: throw Util.missingProperty("s", "s", reader),
            key = key ?: throw Util.missingProperty("key", "key", reader),
            ui = ui,
            us = us ?: throw Util.missingProperty("us", "us", reader),
            beacon = beacon,
            section = section,
            _dt = _dt
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GenericResultClickRequestBody?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names follow the options order. For null nullable fields, the writer's serializeNulls
        // setting decides whether the name appears with null or is dropped.
        writer.beginObject()
        writer.name("item_name")
        stringAdapter.toJson(writer, value_.itemName)
        writer.name("item_id")
        stringAdapter.toJson(writer, value_.itemId)
        writer.name("variation_id")
        nullableStringAdapter.toJson(writer, value_.variationId)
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
