/*
 * Holds one outfit bundle decoded from JSON by Gson, with most fields private and readable by no
 * other class. Only id, items, primaryRemoteId, contextType and requestId are exposed, and their
 * private setters keep them read-only to callers. equals, hashCode and toString cover the same
 * fields in the same order, and toString adds fixed null text for two names the class does not
 * store.
 */
package com.melrifen.styliticsdata.model

import com.google.gson.annotations.SerializedName
import com.melrifen.styliticsdata.util.ContextType

import java.io.Serializable

/**
 * Each field keeps its default until Gson fills it; contextType and requestId carry no serialized
 * name, so they are not tied to a snake_case key, and requestId starts non-null.
 */
class OutfitBundle : Serializable {
    @SerializedName("account_id")
    private var accountId: Int? = null

    @SerializedName("account_username")
    private var accountUsername: String? = null

    @SerializedName("anchor_items")
    private var anchorItems: List<String>? = null

    @SerializedName("base_image_url")
    private var baseImageUrl: String? = null

    /**
     * Has no annotation, and its private setter means only this class or reflective decoding can
     * assign it.
     */
    var contextType: ContextType? = null
        private set

    @SerializedName("cover_image_url")
    private var coverImageUrl: String? = null

    @SerializedName("id")
    var id: Int? = null
        private set

    @SerializedName("image_url")
    private var imageUrl: String? = null

    @SerializedName("items")
    var items: List<OutfitBundleItem>? = null
        private set

    @SerializedName("large_image_url")
    private var largeImageUrl: String? = null

    @SerializedName("lookbook_image_url")
    private var lookbookImageUrl: String? = null

    @SerializedName("primary_remote_id")
    var primaryRemoteId: String? = null
        private set

    @SerializedName("primary_requested_id")
    private var primaryRequestedId: String? = null

    @SerializedName("primary_melrifen_item_id")
    private var primaryMelrifenItemId: Int? = null

    @SerializedName("relative_boost")
    private var relativeBoost: String? = null

    @SerializedName("similar_item_remote_id")
    private var similarItemRemoteId: String? = null

    @SerializedName("tags")
    private var tags: List<String>? = null

    @SerializedName("transparent_image_url")
    private var transparentImageUrl: String? = null

    @SerializedName("updated_at")
    private var updatedAt: String? = null

    @SerializedName("username")
    private var username: String? = null

    var requestId: String = ""
        private set

    /**
     * Compares every stored field and returns false at the first difference, with nulls equal to
     * each other; the order of checks affects only how soon a mismatch is found, not the result.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is OutfitBundle) return false

        if (lookbookImageUrl != o.lookbookImageUrl) return false
        if (similarItemRemoteId != o.similarItemRemoteId) return false
        if (primaryMelrifenItemId != o.primaryMelrifenItemId) return false
        if (largeImageUrl != o.largeImageUrl) return false
        if (accountId != o.accountId) return false
        if (transparentImageUrl != o.transparentImageUrl) return false
        if (username != o.username) return false
        if (baseImageUrl != o.baseImageUrl) return false
        if (imageUrl != o.imageUrl) return false
        if (primaryRemoteId != o.primaryRemoteId) return false
        if (coverImageUrl != o.coverImageUrl) return false
        if (id != o.id) return false
        if (accountUsername != o.accountUsername) return false
        // items and anchorItems compare as ordered lists, so OutfitBundleItem's own equals decides
        // whether items match.
        if (items != o.items) return false
        if (anchorItems != o.anchorItems) return false
        // requestId is never null, so this compares plain strings.
        if (requestId != o.requestId) return false
        if (contextType != o.contextType) return false
        if (tags != o.tags) return false
        if (updatedAt != o.updatedAt) return false
        if (relativeBoost != o.relativeBoost) return false
        if (primaryRequestedId != o.primaryRequestedId) return false

        return true
    }

    /**
     * Hashes the fields in the order equals compares them, multiplying by 31 before each next term
     * and adding 0 for nulls, so equal bundles always hash alike. For example, null
     * lookbookImageUrl and similarItemRemoteId with primaryMelrifenItemId 5 give 0, 0, then 5, and
     * a null largeImageUrl next gives 31 * 5 + 0 = 155.
     */
    override fun hashCode(): Int {
        var result = lookbookImageUrl?.hashCode() ?: 0
        result = 31 * result + (similarItemRemoteId?.hashCode() ?: 0)
        result = 31 * result + (primaryMelrifenItemId ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (accountId ?: 0)
        result = 31 * result + (transparentImageUrl?.hashCode() ?: 0)
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (baseImageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (primaryRemoteId?.hashCode() ?: 0)
        result = 31 * result + (coverImageUrl?.hashCode() ?: 0)
        result = 31 * result + (id ?: 0)
        result = 31 * result + (accountUsername?.hashCode() ?: 0)
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + (anchorItems?.hashCode() ?: 0)
        result = 31 * result + requestId.hashCode()
        result = 31 * result + (contextType?.hashCode() ?: 0)
        // bundleContext is always null and adds nothing but the multiplier
        result = 31 * result
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (relativeBoost?.hashCode() ?: 0)
        result = 31 * result + (primaryRequestedId?.hashCode() ?: 0)

        return result
    }

    /**
     * personalization and bundleContext appear as literal null text, not as values read from
     * fields.
     */
    override fun toString(): String {
        return "OutfitBundle(personalization=null, lookbookImageUrl=$lookbookImageUrl, similarItemRemoteId=$similarItemRemoteId, primaryMelrifenItemId=$primaryMelrifenItemId, largeImageUrl=$largeImageUrl, accountId=$accountId, transparentImageUrl=$transparentImageUrl, username=$username, baseImageUrl=$baseImageUrl, imageUrl=$imageUrl, primaryRemoteId=$primaryRemoteId, coverImageUrl=$coverImageUrl, id=$id, accountUsername=$accountUsername, items=$items, anchorItems=$anchorItems, requestId=$requestId, contextType=$contextType, bundleContext=null, tags=$tags, updatedAt=$updatedAt, relativeBoost=$relativeBoost, primaryRequestedId=$primaryRequestedId)"
    }
}
