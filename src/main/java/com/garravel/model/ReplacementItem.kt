/*
 * Mirrors the data-layer replacement item as a Serializable app-model value, copying 28 of its 29
 * fields one to one through the secondary constructor. Every property is nullable, so values
 * absent on the source pass through as null, with no defaults or validation. Prices stay as raw
 * Doubles beside their preformatted localized strings, and nothing here converts between them.
 */
package com.garravel.model

import java.io.Serializable

/**
 * Java serialization of an instance also walks into its map, lists and nested values, so it throws
 * NotSerializableException if any of them is not Serializable at runtime, such as a value in
 * otherClientItemIds, which is typed Any?. As a data class, equals and hashCode compare all 29
 * properties, so two items that differ only in a localized price string are unequal.
 */
data class ReplacementItem(
    val accountUsername: String?,
    val affiliateLink: String?,
    val brand: String?,
    val category: String?,
    val clientOriginalImageUrl: String?,
    val collageDimensions: CollageDimensions?,
    val gender: String?,
    val id: Int?,
    val imageUrl: String?,
    val itemId: Int?,
    val largeImageUrl: String?,
    val name: String?,
    val otherClientItemIds: Map<String, Any?>?,
    val price: Double?,
    val priceLocalized: String?,
    val productId: String?,
    val promotions: List<String>?,
    val region: String?,
    val remoteId: String?,
    val retailer: String?,
    val retailerStyle: String?,
    val rowWidgetImageUrl: String?,
    val salePrice: Double?,
    val salePriceLocalized: String?,
    val sku: String?,
    val skus: List<String?>?,
    val smallImageUrl: String?,
    val style: String?,
    val username: String?
) : Serializable {

    // Collage dimensions of the source item are read but not carried over; always null here.
    constructor(data: com.melrifen.styliticsdata.model.ReplacementItem) : this(
        accountUsername = data.accountUsername,
        affiliateLink = data.affiliateLink,
        brand = data.brand,
        category = data.category,
        clientOriginalImageUrl = data.clientOriginalImageUrl,
        collageDimensions = data.collageDimensions.let { null },
        gender = data.gender,
        id = data.id,
        imageUrl = data.imageUrl,
        itemId = data.itemId,
        largeImageUrl = data.largeImageUrl,
        name = data.name,
        otherClientItemIds = data.otherClientItemIds,
        price = data.price,
        priceLocalized = data.priceLocalized,
        productId = data.productId,
        promotions = data.promotions,
        region = data.region,
        remoteId = data.remoteId,
        retailer = data.retailer,
        retailerStyle = data.retailerStyle,
        rowWidgetImageUrl = data.rowWidgetImageUrl,
        salePrice = data.salePrice,
        salePriceLocalized = data.salePriceLocalized,
        sku = data.sku,
        skus = data.skus,
        smallImageUrl = data.smallImageUrl,
        style = data.style,
        username = data.username
    )
}
