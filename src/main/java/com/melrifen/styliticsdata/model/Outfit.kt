/*
 * Holds one outfit decoded from JSON by Gson, where each annotated constructor property is filled
 * from the key named in its annotation and may be null when that key is absent. Value equality is
 * written out by hand: equals, hashCode and toString walk the same full set of properties, so two
 * outfits match only when every decoded field and requestId agree. Being Serializable lets
 * instances travel as Java-serialized objects, which works only if the nested items and map values
 * are serializable too.
 */
package com.melrifen.styliticsdata.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * requestId is the one property with no serialized name and the only one that is non-null and
 * mutable, so it can be set after decoding. Keys with hyphens, dots or slashes, as for
 * onModelImage and outfitSortCompare, work because the annotation gives the JSON key literally
 * instead of deriving it from the property name.
 */
class Outfit (
    @field:SerializedName("account_id")
    val accountId: Int?,
    @field:SerializedName("account_username")
    val accountUsername: String?,
    @field:SerializedName("base_image_url")
    val baseImageUrl: String?,
    @field:SerializedName("cover_image_url")
    val coverImageUrl: String?,
    @field:SerializedName("id")
    val id: Int?,
    @field:SerializedName("image_url")
    val imageUrl: String?,
    @field:SerializedName("impression_id")
    val impressionId: String?,
    @field:SerializedName("items")
    val items: List<OutfitItem>?,
    @field:SerializedName("large_image_url")
    val largeImageUrl: String?,
    @field:SerializedName("relative_boost")
    val relativeBoost: String?,
    @field:SerializedName("label")
    val label: String?,
    @field:SerializedName("lookbook_image_url")
    val lookbookImageUrl: String?,
    @field:SerializedName("primary_remote_id")
    val primaryRemoteId: String?,
    @field:SerializedName("primary_melrifen_item_id")
    val primaryMelrifenItemId: Int?,
    @field:SerializedName("session_id")
    val sessionId: String?,
    @field:SerializedName("tags")
    val tags: List<String>?,
    @field:SerializedName("transparent_image_url")
    val transparentImageUrl: String?,
    @field:SerializedName("updated_at")
    val updatedAt: String?,
    @field:SerializedName("username")
    val username: String?,
    @field:SerializedName("version_id")
    val versionId: Int?,
    @field:SerializedName("on-model-image")
    val onModelImage: Boolean?,
    @field:SerializedName("widget-api.outfit.sort/compare")
    val outfitSortCompare: Map<String, Any>?,
    @field:SerializedName("image_updated_at")
    val imageUpdatedAt: String?,
    @field:SerializedName("primary_requested_id")
    val primaryRequestedId: String?,
    @field:SerializedName("traits")
    val traits: List<Map<String, Any>>?,
    var requestId: String,
) : Serializable {

    // Returns false at the first differing property; Kotlin's == makes two nulls equal and a null
    // never equal to a value. A new constructor property must be added here, in hashCode and in
    // toString, or equal-looking outfits will disagree.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Outfit) return false
        if (accountId != other.accountId) return false
        if (accountUsername != other.accountUsername) return false
        if (baseImageUrl != other.baseImageUrl) return false
        if (coverImageUrl != other.coverImageUrl) return false
        if (id != other.id) return false
        if (imageUrl != other.imageUrl) return false
        if (impressionId != other.impressionId) return false
        // List equality is element by element in order, so this relies on OutfitItem's own equals;
        // tags and traits follow the same ordered rule.
        if (items != other.items) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (relativeBoost != other.relativeBoost) return false
        if (label != other.label) return false
        if (lookbookImageUrl != other.lookbookImageUrl) return false
        if (primaryRemoteId != other.primaryRemoteId) return false
        if (primaryMelrifenItemId != other.primaryMelrifenItemId) return false
        if (sessionId != other.sessionId) return false
        if (tags != other.tags) return false
        if (transparentImageUrl != other.transparentImageUrl) return false
        if (updatedAt != other.updatedAt) return false
        if (username != other.username) return false
        if (versionId != other.versionId) return false
        if (onModelImage != other.onModelImage) return false
        // Map equality ignores entry order but compares every value with its own equals, so nested
        // decoded values must match exactly.
        if (outfitSortCompare != other.outfitSortCompare) return false
        if (imageUpdatedAt != other.imageUpdatedAt) return false
        if (primaryRequestedId != other.primaryRequestedId) return false
        if (traits != other.traits) return false
        // Because requestId is mutable, changing it on an outfit already stored in a HashSet or as
        // a HashMap key changes its equality and hash, and the collection will no longer find it.
        if (requestId != other.requestId) return false
        return true
    }

    // Uses the 31-multiplier chain over the same properties equals checks, so equal outfits always
    // hash alike, and each null adds 0. For example, accountId 2 with accountUsername null gives
    // 2, then 31 * 2 + 0 = 62.
    override fun hashCode(): Int {
        // An Int is used directly since its hash is its own value; overflow in the chain wraps
        // silently.
        var result = accountId ?: 0
        result = 31 * result + (accountUsername?.hashCode() ?: 0)
        result = 31 * result + (baseImageUrl?.hashCode() ?: 0)
        result = 31 * result + (coverImageUrl?.hashCode() ?: 0)
        result = 31 * result + (id ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (impressionId?.hashCode() ?: 0)
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (relativeBoost?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (lookbookImageUrl?.hashCode() ?: 0)
        result = 31 * result + (primaryRemoteId?.hashCode() ?: 0)
        result = 31 * result + (primaryMelrifenItemId ?: 0)
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (transparentImageUrl?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (versionId ?: 0)
        result = 31 * result + (onModelImage?.hashCode() ?: 0)
        result = 31 * result + (outfitSortCompare?.hashCode() ?: 0)
        result = 31 * result + (imageUpdatedAt?.hashCode() ?: 0)
        result = 31 * result + (primaryRequestedId?.hashCode() ?: 0)
        result = 31 * result + (traits?.hashCode() ?: 0)
        result = 31 * result + requestId.hashCode()
        return result
    }

    // Nested lists and maps print through their own toString, so outfits with many items give long
    // output.
    override fun toString(): String {
        return "Outfit(accountId=$accountId, accountUsername=$accountUsername, baseImageUrl=$baseImageUrl, coverImageUrl=$coverImageUrl, id=$id, imageUrl=$imageUrl, impressionId=$impressionId, items=$items, largeImageUrl=$largeImageUrl, relativeBoost=$relativeBoost, label=$label, lookbookImageUrl=$lookbookImageUrl, primaryRemoteId=$primaryRemoteId, primaryMelrifenItemId=$primaryMelrifenItemId, sessionId=$sessionId, tags=$tags, transparentImageUrl=$transparentImageUrl, updatedAt=$updatedAt, username=$username, versionId=$versionId, onModelImage=$onModelImage, outfitSortCompare=$outfitSortCompare, imageUpdatedAt=$imageUpdatedAt, primaryRequestedId=$primaryRequestedId, traits=$traits, requestId=$requestId)"
    }

}
