/*
 * Holds one item from a JSON product or outfit payload, filled in by Gson from the keys named in
 * each @SerializedName annotation. Gson writes the fields directly rather than through setters, so
 * the private setters and private vals do not stop it from filling them. Outside this class, only
 * a few fields can be read: promotions, itemId, affiliateLink, remoteId, price, salePrice,
 * requestId and contextType. The rest are read only by equals, hashCode and toString. Those three
 * methods all walk the same 39 fields in the same order, so two items that compare equal also hash
 * equal.
 */
package com.melrifen.styliticsdata.model

import com.google.gson.annotations.SerializedName
import com.melrifen.styliticsdata.util.ContextType

import java.io.Serializable

class OutfitBundleItem : Serializable {


    /**
     * When a key is missing from the JSON, Gson leaves the field at its initializer value, so
     * every annotated field here stays null unless the payload supplies it.
     */
    @SerializedName("promotions")
    var promotions: List<String>? = null
        /**
         * The private setter lets callers read the list but blocks reassignment from outside;
         * nothing in this class assigns it after construction.
         */
        private set
    /**
     * This field is private with no getter, so its value only shows up through equals, hashCode
     * and toString.
     */
    @SerializedName("color_hex")
    private val colorHex: String? = null

    /**
     * Declared as Map<String, Any>, so Gson builds the nested values with its own default types
     * for untyped JSON.
     */
    @SerializedName("other_client_item_ids")
    private var otherClientItemIds: Map<String, Any>? = null
    @SerializedName("item_id")
    var itemId: Int? = null
        private set
    @SerializedName("name")
    private var name: String? = null
    @SerializedName("affiliate_link")
    var affiliateLink: String? = null
        private set
    @SerializedName("base_image_url")
    private var baseImageUrl: String? = null
    @SerializedName("remote_id")
    var remoteId: String? = null
        private set
    @SerializedName("stocked")
    private var stocked: Boolean? = null

    /**
     * @return The price
     */
    @SerializedName("price")
    var price: Double? = null
        private set

    /**
     * @return The salePrice
     */
    @SerializedName("sale_price")
    var salePrice: Double? = null
        private set
    @SerializedName("price_localized")
    private var priceLocalized: String? = null
    @SerializedName("sale_price_localized")
    private var salePriceLocalized: String? = null
    @SerializedName("account_username")
    private var accountUsername: String? = null
    var requestId: String = ""
        private set
    /**
     * Like requestId, this field has no annotation, so Gson looks up the JSON key "contextType" by
     * its Kotlin field name.
     */
    var contextType: ContextType? = null
        private set
    @SerializedName("lookbook_image_url")
    private var lookbookImageUrl: String? = null
    @SerializedName("category")
    private var category: String? = null
    @SerializedName("tags")
    private val tags: List<String>? = null
    @SerializedName("department")
    private val department: String? = null
    @SerializedName("large_image_url")
    private var largeImageUrl: String? = null
    @SerializedName("small_image_url")
    private var smallImageUrl: String? = null
    @SerializedName("color")
    private var color: String? = null
    @SerializedName("account_id")
    private var accountId: Int? = null
    @SerializedName("product_id")
    private var productId: String? = null
    @SerializedName("transparent_image_url")
    private var transparentImageUrl: String? = null
    @SerializedName("username")
    private var username: String? = null
    @SerializedName("retailer_category")
    private val retailerCategory: String? = null
    @SerializedName("image_url")
    private var imageUrl: String? = null
    @SerializedName("brand")
    private var brand: String? = null
    @SerializedName("style")
    private val style: String? = null
    @SerializedName("sku")
    private val sku: String? = null
    @SerializedName("retailer_style")
    private val retailerStyle: String? = null
    @SerializedName("client_original_image_url")
    private var clientOriginalImageUrl: String? = null
    @SerializedName("retailer")
    private val retailer: String? = null
    @SerializedName("gender")
    private var gender: String? = null
    @SerializedName("skus")
    private var skus: List<String>? = null
    @SerializedName("retailer_color")
    private var retailerColor: String? = null
    @SerializedName("pattern")
    private var pattern: String? = null

    /**
     * Two items are equal only when all 39 fields match, including private fields and the two
     * unannotated ones. Items with the same itemId but a different price or image URL are
     * therefore treated as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The check uses an is test rather than comparing classes, so a subclass instance can
        // compare equal to a base instance.
        if (other !is OutfitBundleItem) return false

        // Lists and maps compare by contents through their own equals, so two separately parsed
        // payloads with the same promotions are equal here.
        if (promotions != other.promotions) return false
        if (colorHex != other.colorHex) return false
        if (otherClientItemIds != other.otherClientItemIds) return false
        if (itemId != other.itemId) return false
        if (name != other.name) return false
        if (affiliateLink != other.affiliateLink) return false
        if (baseImageUrl != other.baseImageUrl) return false
        if (remoteId != other.remoteId) return false
        if (stocked != other.stocked) return false
        if (price != other.price) return false
        if (salePrice != other.salePrice) return false
        if (priceLocalized != other.priceLocalized) return false
        if (salePriceLocalized != other.salePriceLocalized) return false
        if (accountUsername != other.accountUsername) return false
        if (requestId != other.requestId) return false
        if (contextType != other.contextType) return false
        if (lookbookImageUrl != other.lookbookImageUrl) return false
        if (category != other.category) return false
        if (tags != other.tags) return false
        if (department != other.department) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (smallImageUrl != other.smallImageUrl) return false
        if (color != other.color) return false
        if (accountId != other.accountId) return false
        if (productId != other.productId) return false
        if (transparentImageUrl != other.transparentImageUrl) return false
        if (username != other.username) return false
        if (retailerCategory != other.retailerCategory) return false
        if (imageUrl != other.imageUrl) return false
        if (brand != other.brand) return false
        if (style != other.style) return false
        if (sku != other.sku) return false
        if (retailerStyle != other.retailerStyle) return false
        if (clientOriginalImageUrl != other.clientOriginalImageUrl) return false
        if (retailer != other.retailer) return false
        if (gender != other.gender) return false
        if (skus != other.skus) return false
        if (retailerColor != other.retailerColor) return false
        if (pattern != other.pattern) return false

        return true
    }

    /**
     * The hash starts from the first field and, for each later field, multiplies the running
     * result by 31 and adds that field's hash; a null field adds 0. The Int arithmetic wraps on
     * overflow, which only changes the value, not the equals/hashCode contract. Any field added to
     * equals must also be added here.
     */
    override fun hashCode(): Int {
        var result = promotions?.hashCode() ?: 0
        result = 31 * result + (colorHex?.hashCode() ?: 0)
        result = 31 * result + (otherClientItemIds?.hashCode() ?: 0)
        result = 31 * result + (itemId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (affiliateLink?.hashCode() ?: 0)
        result = 31 * result + (baseImageUrl?.hashCode() ?: 0)
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + (stocked?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (salePrice?.hashCode() ?: 0)
        result = 31 * result + (priceLocalized?.hashCode() ?: 0)
        result = 31 * result + (salePriceLocalized?.hashCode() ?: 0)
        result = 31 * result + (accountUsername?.hashCode() ?: 0)
        // requestId is never null, so the safe call always takes its hash and never falls back to
        // 0.
        result = 31 * result + (requestId?.hashCode() ?: 0)
        result = 31 * result + (contextType?.hashCode() ?: 0)
        result = 31 * result + (lookbookImageUrl?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (department?.hashCode() ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (smallImageUrl?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (transparentImageUrl?.hashCode() ?: 0)
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (retailerCategory?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (style?.hashCode() ?: 0)
        result = 31 * result + (sku?.hashCode() ?: 0)
        result = 31 * result + (retailerStyle?.hashCode() ?: 0)
        result = 31 * result + (clientOriginalImageUrl?.hashCode() ?: 0)
        result = 31 * result + (retailer?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (skus?.hashCode() ?: 0)
        result = 31 * result + (retailerColor?.hashCode() ?: 0)
        // pattern is last, so it is added without a further multiply. If every other field
        // contributed 0 and pattern hashed to 5, the result would be 5. If instead only
        // retailerColor hashed to 5, the result would be 5 * 31 = 155.
        result = 31 * result + (pattern?.hashCode() ?: 0)
        return result
    }

    /**
     * The output prints every field in declaration order, private ones included. Null fields
     * appear as the text "null", and the map and list fields use their own toString output.
     */
    override fun toString(): String {
        return "OutfitBundleItem(promotions=$promotions, colorHex=$colorHex, otherClientItemIds=$otherClientItemIds, itemId=$itemId, name=$name, affiliateLink=$affiliateLink, baseImageUrl=$baseImageUrl, remoteId=$remoteId, stocked=$stocked, price=$price, salePrice=$salePrice, priceLocalized=$priceLocalized, salePriceLocalized=$salePriceLocalized, accountUsername=$accountUsername, requestId=$requestId, contextType=$contextType, lookbookImageUrl=$lookbookImageUrl, category=$category, tags=$tags, department=$department, largeImageUrl=$largeImageUrl, smallImageUrl=$smallImageUrl, color=$color, accountId=$accountId, productId=$productId, transparentImageUrl=$transparentImageUrl, username=$username, retailerCategory=$retailerCategory, imageUrl=$imageUrl, brand=$brand, style=$style, sku=$sku, retailerStyle=$retailerStyle, clientOriginalImageUrl=$clientOriginalImageUrl, retailer=$retailer, gender=$gender, skus=$skus, retailerColor=$retailerColor, pattern=$pattern)"
    }
}
