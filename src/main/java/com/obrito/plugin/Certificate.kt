/*
 * Serializable certificate record. Gson binds its snake_case JSON keys through SerializedName, and
 * dates stay as raw strings. Because every field has a default, a field missing from the JSON
 * keeps its empty or zero value.
 */
package com.obrito.plugin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Certificate (
    @SerializedName("expiration_date") var expirationDate: String = "",
    @SerializedName("issued_value") var issuedValue: Int = 0,
    @SerializedName("redeemed_value") var redeemedValue: Int = 0,
    @SerializedName("current_value") var currentValue: Int = 0,
    var id: String = "",
    var pin: String = "",
    @SerializedName("issued_date") var issuedDate: String = "",
    var status: String = ""
) : Serializable
