/*
 * Collects one outfit item's engagement tracking fields and turns them into a request map. The
 * usable constructors copy id, prices and promotions from an OutfitItem or OutfitBundleItem, along
 * with the caller's position; the bundle form also takes the item's context type. trackingData
 * then adds only the fields that are non-null, so absent values never appear as keys.
 */
package com.melrifen.styliticsdata.model.engagements

import com.melrifen.styliticsdata.model.OutfitBundleItem
import com.melrifen.styliticsdata.model.OutfitItem
import com.melrifen.styliticsdata.tracking.engagements.ItemImageType
import com.melrifen.styliticsdata.util.ShopTheSetEventType

/**
 * Private, so instances come only from the secondary constructors; itemImageType defaults to the
 * LAYDOWN value.
 */
class OutfitItemTrackingInfo private constructor(
    private val id: Int? = null,
    private val salePrice: Double? = null,
    private val price: Double? = null,
    private val promoText: List<String>? = null,
    private val position: Int? = null,
    private val itemImageType: String? = ItemImageType.LAYDOWN.value,
    private val contextType: String? = null,
    private val collectionIds: List<Int>? = null
) {
    /**
     * Create outfitItemTrackingInfo from OutfitItem
     */
    constructor(outfitItem: OutfitItem, position: Int) : this(
        id = outfitItem.itemId,
        salePrice = outfitItem.salePrice,
        price = outfitItem.price,
        promoText = outfitItem.promotions,
        position = position,
        itemImageType = ItemImageType.LAYDOWN.value
    )

    /**
     * Create outfitItemTrackingInfo from OutfitBundleItem
     */
    constructor(outfitBundleItem: OutfitBundleItem, position: Int) : this(
        id = outfitBundleItem.itemId,
        salePrice = outfitBundleItem.salePrice,
        price = outfitBundleItem.price,
        promoText = outfitBundleItem.promotions,
        position = position,
        itemImageType = ItemImageType.LAYDOWN.value,
        contextType = outfitBundleItem.contextType?.value
    )

    /**
     * Always throws, as shopTheSetItemsInfo carries no item data
     */
    constructor(
        shopTheSetItemsInfo: ShopTheSetItemsInfo,
        shopTheSetEventType: ShopTheSetEventType
    ) : this(
        position = null,
        itemImageType = ItemImageType.LAYDOWN.value
    ) {
        if (shopTheSetEventType == ShopTheSetEventType.ITEM) {
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Keys are added in the order below, each only when its field is non-null. For example, an
     * item with id 7, price 20.0, no sale price, no promotions and position 2 gives a map with
     * item_image_type, item_id, item_price and item_position.
     */
    fun trackingData(): Map<String, Any> {
        return buildMap {
            itemImageType?.let { put("item_image_type", it) }
            id?.let { put("item_id", it) }
            salePrice?.let { put("item_sale_price", it) }
            price?.let { put("item_price", it) }
            promoText?.let { put("item_promo_texts", it) }
            contextType?.let { put("context_type", it) }
            position?.let { put("item_position", it) }
            collectionIds?.let { put("collection_ids", it) }
        }
    }
}
