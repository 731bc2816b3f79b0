/*
 * Holds the fields of a result-click tracking body, with each property mapped to its JSON key by
 * @Json.
 */
package io.constructor.data.model.tracking

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Non-null properties must be present and non-null when read from JSON; nullable ones may be
 * absent or null. Serializable lets a body travel through java.io serialization.
 */
@JsonClass(generateAdapter = true)
data class GenericResultClickRequestBody(
    @Json(name = "item_name") val itemName: String,
    @Json(name = "item_id") val itemId: String,
    @Json(name = "variation_id") val variationId: String?,
    @Json(name = "c") val c: String,
    @Json(name = "i") val i: String,
    @Json(name = "s") val s: Int,
    @Json(name = "key") val key: String,
    @Json(name = "ui") val ui: String?,
    @Json(name = "us") val us: List<String>,
    @Json(name = "beacon") val beacon: Boolean?,
    @Json(name = "section") val section: String?,
    @Json(name = "_dt") val _dt: Long?,
) : Serializable
