/*
 * Models a replacement product as read from JSON by Gson, each property taking its value from the
 * snake_case key named in its annotation. Every stored property starts as null and has a private
 * setter that nothing in the class calls, so values arrive through Gson's field reflection and a
 * key missing from the JSON leaves its property null. equals, hashCode and toString walk the same
 * properties in the same order. A property added to one of them should be added to the other two
 * so that equal objects keep hashing alike.
 */
package com.melrifen.styliticsdata.model

import com.google.gson.annotations.SerializedName

/**
 * Has only the implicit no-argument constructor, which lets Gson build an instance with the null
 * defaults in place before it fills the fields.
 */
class ReplacementItem {
    @SerializedName("account_username")
    var accountUsername: String? = null
        private set

    @SerializedName("affiliate_link")
    var affiliateLink: String? = null
        private set

    @SerializedName("brand")
    var brand: String? = null
        private set

    @SerializedName("category")
    var category: String? = null
        private set

    @SerializedName("client_original_image_url")
    var clientOriginalImageUrl: String? = null
        private set
    val collageDimensions: CollageDimensions?
        get() = null

    @SerializedName("gender")
    var gender: String? = null
        private set

    @SerializedName("id")
    var id: Int? = null
        private set

    /**
     * The image sizes are separate keys (image_url, large_image_url, small_image_url,
     * row_widget_image_url and client_original_image_url), and none falls back to another here.
     */
    @SerializedName("image_url")
    var imageUrl: String? = null
        private set

    @SerializedName("item_id")
    var itemId: Int? = null
        private set

    @SerializedName("large_image_url")
    var largeImageUrl: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    /**
     * Holds a JSON object of arbitrary values; equals compares the maps entry by entry regardless
     * of key order.
     */
    @SerializedName("other_client_item_ids")
    var otherClientItemIds: Map<String, Any>? = null
        private set

    /**
     * price and salePrice are each nullable and may be absent independently. The localized strings
     * beside them are separate keys and are not derived from these numbers in this class.
     */
    @SerializedName("price")
    var price: Double? = null
        private set

    @SerializedName("price_localized")
    var priceLocalized: String? = null
        private set

    @SerializedName("product_id")
    var productId: String? = null
        private set

    /**
     * promotions and skus are lists, so equals requires the same elements in the same order.
     */
    @SerializedName("promotions")
    var promotions: List<String>? = null
        private set

    @SerializedName("region")
    var region: String? = null
        private set

    @SerializedName("remote_id")
    var remoteId: String? = null
        private set

    @SerializedName("retailer")
    var retailer: String? = null
        private set

    @SerializedName("retailer_style")
    var retailerStyle: String? = null
        private set

    @SerializedName("row_widget_image_url")
    var rowWidgetImageUrl: String? = null
        private set

    @SerializedName("sale_price")
    var salePrice: Double? = null
        private set

    @SerializedName("sale_price_localized")
    var salePriceLocalized: String? = null
        private set

    /**
     * sku holds the single value from the sku key, while skus below holds the list from the skus
     * key; the two are read and compared independently.
     */
    @SerializedName("sku")
    var sku: String? = null
        private set

    @SerializedName("skus")
    var skus: List<String>? = null
        private set

    @SerializedName("small_image_url")
    var smallImageUrl: String? = null
        private set

    @SerializedName("style")
    var style: String? = null
        private set

    @SerializedName("username")
    var username: String? = null
        private set

    /**
     * Returns false at the first differing property, comparing nullable values with ==, so two
     * nulls match and a null against a value does not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReplacementItem) return false
        if (accountUsername != other.accountUsername) return false
        if (affiliateLink != other.affiliateLink) return false
        if (brand != other.brand) return false
        if (category != other.category) return false
        if (clientOriginalImageUrl != other.clientOriginalImageUrl) return false
        if (collageDimensions != other.collageDimensions) return false
        if (gender != other.gender) return false
        if (id != other.id) return false
        if (imageUrl != other.imageUrl) return false
        if (itemId != other.itemId) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (name != other.name) return false
        if (otherClientItemIds != other.otherClientItemIds) return false
        if (price != other.price) return false
        if (priceLocalized != other.priceLocalized) return false
        if (productId != other.productId) return false
        if (promotions != other.promotions) return false
        if (region != other.region) return false
        if (remoteId != other.remoteId) return false
        if (retailer != other.retailer) return false
        if (retailerStyle != other.retailerStyle) return false
        if (rowWidgetImageUrl != other.rowWidgetImageUrl) return false
        if (salePrice != other.salePrice) return false
        if (salePriceLocalized != other.salePriceLocalized) return false
        if (sku != other.sku) return false
        if (skus != other.skus) return false
        if (smallImageUrl != other.smallImageUrl) return false
        if (style != other.style) return false
        if (username != other.username) return false
        return true
    }

    /**
     * Combines the 29 properties as result = 31 * result + hash, counting null as 0, and Int
     * overflow simply wraps during the mixing. With only username set to "x", every earlier step
     * gives 0 and the result is "x".hashCode(), which is 120.
     */
    override fun hashCode(): Int {
        var result = accountUsername?.hashCode() ?: 0
        result = 31 * result + (affiliateLink?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (clientOriginalImageUrl?.hashCode() ?: 0)
        result = 31 * result + (collageDimensions?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (itemId?.hashCode() ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (otherClientItemIds?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (priceLocalized?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (promotions?.hashCode() ?: 0)
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + (retailer?.hashCode() ?: 0)
        result = 31 * result + (retailerStyle?.hashCode() ?: 0)
        result = 31 * result + (rowWidgetImageUrl?.hashCode() ?: 0)
        result = 31 * result + (salePrice?.hashCode() ?: 0)
        result = 31 * result + (salePriceLocalized?.hashCode() ?: 0)
        result = 31 * result + (sku?.hashCode() ?: 0)
        result = 31 * result + (skus?.hashCode() ?: 0)
        result = 31 * result + (smallImageUrl?.hashCode() ?: 0)
        result = 31 * result + (style?.hashCode() ?: 0)
        result = 31 * result + (username?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every property in declaration order, including the URL and link fields; a null
     * property shows as the word null.
     */
    override fun toString(): String {
        return "ReplacementItem(accountUsername=$accountUsername, affiliateLink=$affiliateLink, brand=$brand, category=$category, clientOriginalImageUrl=$clientOriginalImageUrl, collageDimensions=$collageDimensions, gender=$gender, id=$id, imageUrl=$imageUrl, itemId=$itemId, largeImageUrl=$largeImageUrl, name=$name, otherClientItemIds=$otherClientItemIds, price=$price, priceLocalized=$priceLocalized, productId=$productId, promotions=$promotions, region=$region, remoteId=$remoteId, retailer=$retailer, retailerStyle=$retailerStyle, rowWidgetImageUrl=$rowWidgetImageUrl, salePrice=$salePrice, salePriceLocalized=$salePriceLocalized, sku=$sku, skus=$skus, smallImageUrl=$smallImageUrl, style=$style, username=$username)"
    }
}
