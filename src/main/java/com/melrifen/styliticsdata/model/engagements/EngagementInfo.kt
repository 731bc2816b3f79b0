/*
 * Models what a user engaged with as a closed set of payloads: a plain outfit or item, a replaced
 * item, a bare request id, and several kinds of bundle, bundle item and shop-the-set item. The
 * companion turns any payload into a tracking map for an Event and pulls out the request id it
 * carries. For tracking, outfit-level payloads go to OutfitTrackingInfo and item-level payloads go
 * to OutfitItemTrackingInfo, and each builder's trackingData() produces the map. Both companion
 * functions use exhaustive when expressions over the sealed class, so a new variant will not
 * compile until both handle it.
 */
package com.melrifen.styliticsdata.model.engagements

import com.melrifen.styliticsdata.model.Outfit
import com.melrifen.styliticsdata.model.OutfitBundle
import com.melrifen.styliticsdata.model.OutfitBundleItem
import com.melrifen.styliticsdata.model.OutfitItem
import com.melrifen.styliticsdata.tracking.engagements.Event
import com.melrifen.styliticsdata.util.ShopTheSetEventType

sealed class EngagementInfo {

    data class OutfitData(
        val outfit: Outfit,
        val position: Int
    ) : EngagementInfo()

    data class OutfitItemData(
        val outfitItem: OutfitItem,
        val position: Int
    ) : EngagementInfo()

    /**
     * The old and new items may be null; the companion functions read only the outfit from this
     * variant.
     */
    data class Replacement(
        val outfit: Outfit,
        val oldOutfitItem: OutfitItem?,
        val newOutfitItem: OutfitItem?
    ) : EngagementInfo()

    /**
     * Carries nothing but the request id, so it adds no tracking fields.
     */
    data class EventDetails(
        val requestId: String
    ) : EngagementInfo()

    /**
     * The protected constructor keeps this and the other bundle variants below from being built
     * directly by ordinary callers.
     */
    data class GalleryBundleData protected constructor(
        val outfitBundle: OutfitBundle,
        val position: Int
    ) : EngagementInfo()

    data class GalleryBundleItemData protected constructor(
        val outfitBundleItem: OutfitBundleItem,
        val position: Int
    ) : EngagementInfo()

    data class StyledForYouBundleData protected constructor(
        val outfitBundle: OutfitBundle,
        val position: Int
    ) : EngagementInfo()

    data class StyledForYouBundleItemData protected constructor(
        val outfitBundleItem: OutfitBundleItem,
        val position: Int
    ) : EngagementInfo()

    data class ShopTheSetItemData protected constructor(
        val shopTheSetItemsInfo: ShopTheSetItemsInfo,
        val shopTheSetEventType: ShopTheSetEventType
    ) : EngagementInfo()

    data class OutfitLandingPageBundleData protected constructor(
        val outfitBundle: OutfitBundle,
        val position: Int
    ) : EngagementInfo()

    data class OutfitLandingPageBundleItemData protected constructor(
        val outfitBundleItem: OutfitBundleItem,
        val position: Int
    ) : EngagementInfo()

    companion object {
        // Outfit-level payloads are passed the event; item-level payloads are not. Replacement and
        // EventDetails yield an empty map. For example, OutfitData(outfit, 3) becomes
        // OutfitTrackingInfo(event, outfit, 3).trackingData().
        fun getTrackingInfo(engagementInfo: EngagementInfo, event: Event): Map<String, Any> = with(engagementInfo) { when (this) {
            is OutfitData -> {
                OutfitTrackingInfo(
                    event = event,
                    outfit = outfit,
                    position = position
                ).trackingData()
            }
            is OutfitItemData -> {
                // Item-level tracking receives no event, only the item and its position.
                OutfitItemTrackingInfo(
                    outfitItem = outfitItem,
                    position = position
                ).trackingData()
            }
            is GalleryBundleData -> {
                // Gallery and landing page bundles are built with identical arguments, so their
                // maps differ only if the bundles themselves differ.
                OutfitTrackingInfo(
                    event = event,
                    outfitBundle = outfitBundle,
                    position = position
                ).trackingData()
            }

            is GalleryBundleItemData -> {
                OutfitItemTrackingInfo(
                    outfitBundleItem = outfitBundleItem,
                    position = position
                ).trackingData()
            }

            is StyledForYouBundleData -> {
                // Only the Styled For You bundle sets needContextId; gallery and landing page bundles
                // are reported the same way as a plain outfit.
                OutfitTrackingInfo(
                    event = event,
                    outfitBundle = outfitBundle,
                    position = position,
                    needContextId = true
                ).trackingData()
            }

            is StyledForYouBundleItemData -> {
                OutfitItemTrackingInfo(
                    outfitBundleItem = outfitBundleItem,
                    position = position
                ).trackingData()
            }

            is ShopTheSetItemData -> {
                // Shop-the-set payloads have no position; the builder receives the items info
                // together with the event type instead.
                OutfitItemTrackingInfo(
                    shopTheSetItemsInfo = shopTheSetItemsInfo,
                    shopTheSetEventType = shopTheSetEventType
                ).trackingData()
            }

            is OutfitLandingPageBundleData -> {
                OutfitTrackingInfo(
                    event = event,
                    outfitBundle = outfitBundle,
                    position = position
                ).trackingData()
            }

            is OutfitLandingPageBundleItemData -> {
                OutfitItemTrackingInfo(
                    outfitBundleItem = outfitBundleItem,
                    position = position
                ).trackingData()
            }

            is Replacement -> emptyMap()
            is EventDetails -> emptyMap()
        } }

        // Each variant returns the request id stored on its own payload. Replacement reads it from
        // the outfit, so it does not matter whether its old or new item is null.
        fun requestId(engagementInfo: EngagementInfo): String = with(engagementInfo) { when (this) {
            is OutfitData -> outfit.requestId
            is OutfitItemData -> outfitItem.requestId
            is Replacement -> outfit.requestId
            is EventDetails -> requestId
            is GalleryBundleData -> outfitBundle.requestId
            is GalleryBundleItemData -> outfitBundleItem.requestId
            is StyledForYouBundleData -> outfitBundle.requestId
            is StyledForYouBundleItemData -> outfitBundleItem.requestId
            is ShopTheSetItemData -> shopTheSetItemsInfo.requestId
            is OutfitLandingPageBundleData -> outfitBundle.requestId
            is OutfitLandingPageBundleItemData -> outfitBundleItem.requestId
        } }
    }
}
