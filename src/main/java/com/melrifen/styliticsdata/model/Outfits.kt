/*
 * Wraps a Gson-parsed outfit response. The outfits array maps to list, and the snake_case keys
 * localization_version and account_id map to their properties, while isMixAndMatchEnabled has no
 * key annotation and is matched by its own name. Equality and hashing are structural over all four
 * properties, with list compared element by element in order.
 */
package com.melrifen.styliticsdata.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Outfits(
    @SerializedName("outfits")
    @Expose
    val list: List<Outfit>,
    val isMixAndMatchEnabled: Boolean,
    @SerializedName("localization_version")
    val localizationVersion: String?,
    @SerializedName("account_id")
    val accountId: Int?
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Outfits) return false

        if (list != other.list) return false
        if (isMixAndMatchEnabled != other.isMixAndMatchEnabled) return false
        if (localizationVersion != other.localizationVersion) return false
        if (accountId != other.accountId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = list.hashCode()
        // The boolean adds 1 when true and 0 when false.
        result = 31 * result + (if (isMixAndMatchEnabled) 1 else 0)
        result = 31 * result + (localizationVersion?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Outfits(list=$list, isMixAndMatchEnabled=$isMixAndMatchEnabled, localizationVersion=$localizationVersion, accountId=$accountId)"
    }


}
