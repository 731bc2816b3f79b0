package com.melrifen.styliticsdata.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One item of an outfit, as the outfits API sends it. requestId is not in the JSON: the SDK stamps
 * it with the id of the request the item came from.
 */
data class OutfitItem(
    @field:SerializedName("account_id")
    val accountId: Int?,
    @field:SerializedName("account_username")
    val accountUsername: String?,
    @field:SerializedName("affiliate_link")
    val affiliateLink: String?,
    @field:SerializedName("base_image_url")
    val baseImageUrl: String?,
    @field:SerializedName("brand")
    val brand: String?,
    @field:SerializedName("category")
    val category: String?,
    @field:SerializedName("client_original_image_url")
    val clientOriginalImageUrl: String?,
    @field:SerializedName("color")
    val color: String?,
    @field:SerializedName("gender")
    val gender: String?,
    @field:SerializedName("image_url")
    val imageUrl: String?,
    @field:SerializedName("item_id")
    val itemId: Int?,
    @field:SerializedName("large_image_url")
    val largeImageUrl: String?,
    @field:SerializedName("name")
    val name: String?,
    @field:SerializedName("other_client_item_ids")
    val otherClientItemIds: Map<String, Any?>?,
    @field:SerializedName("pattern")
    val pattern: String?,
    @field:SerializedName("price")
    val price: Double?,
    @field:SerializedName("price_localized")
    val priceLocalized: String?,
    @field:SerializedName("product_id")
    val productId: String?,
    @field:SerializedName("promotions")
    val promotions: List<String>?,
    @field:SerializedName("remote_id")
    val remoteId: String?,
    @field:SerializedName("retailer")
    val retailer: String?,
    @field:SerializedName("retailer_color")
    val retailerColor: String?,
    @field:SerializedName("retailer_style")
    val retailerStyle: String?,
    @field:SerializedName("sale_price")
    val salePrice: Double?,
    @field:SerializedName("sale_price_localized")
    val salePriceLocalized: String?,
    @field:SerializedName("sku")
    val sku: String?,
    @field:SerializedName("skus")
    val skus: List<String>?,
    @field:SerializedName("small_image_url")
    val smallImageUrl: String?,
    @field:SerializedName("stocked")
    val stocked: Boolean?,
    @field:SerializedName("style")
    val style: String?,
    @field:SerializedName("tags")
    val tags: List<String>?,
    @field:SerializedName("username")
    val username: String?,
    @field:SerializedName("coords")
    val coords: Coords?,
    @field:SerializedName("lookbook_image_url")
    val lookbookImageUrl: String?,
    @field:SerializedName("department")
    val department: String?,
    @field:SerializedName("color_hex")
    val colorHex: String?,
    @field:SerializedName("transparent_image_url")
    val transparentImageUrl: String?,
    @field:SerializedName("retailer_category")
    val retailerCategory: String?,
    var requestId: String,
) : Serializable
