package com.melrifen.styliticsdata.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson-mapped JSON coordinates with height, width, x, y and z. Every field is nullable, since any
 * may be absent from the JSON.
 */
data class Coords(
    @SerializedName("height")
    val height: Int?,
    @SerializedName("width")
    val width: Int?,
    @SerializedName("x")
    val x: Int?,
    @SerializedName("y")
    val y: Int?,
    @SerializedName("z")
    val z: Int?
) : Serializable
