/*
 * Immutable user profile read from a JSON object's snake_case fields, with a helper that joins the
 * first and last name.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

data class UserProfile2(
    val firstName: String,
    val lastName: String,
    val dateOfBirth: String,
    val last4: String,
    val memberId: String
) {

    /**
     * Each field is read by key through JsonTool.getStringOrEmpty, so these five keys must match
     * the names used in the JSON.
     */
    constructor(jsonObject: JsonObject) : this(
        JsonTool.getStringOrEmpty(jsonObject, "first_name"),
        JsonTool.getStringOrEmpty(jsonObject, "last_name"),
        JsonTool.getStringOrEmpty(jsonObject, "date_of_birth"),
        JsonTool.getStringOrEmpty(jsonObject, "last_4"),
        JsonTool.getStringOrEmpty(jsonObject, "member_id")
    )

    /**
     * The names are joined with one space: "X" and "Y" give "X Y", and an empty last name leaves a
     * trailing space.
     */
    fun getFullName() = "$firstName $lastName"

    override fun toString(): String =
        "Profile(firstName=$firstName, lastName=$lastName, dateOfBirth=$dateOfBirth, last4=$last4, memberId=$memberId)"
}
