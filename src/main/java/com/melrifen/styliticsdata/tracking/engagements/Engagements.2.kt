package com.melrifen.styliticsdata.tracking.engagements

import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.model.Outfit
import com.melrifen.styliticsdata.model.OutfitBundle
import com.melrifen.styliticsdata.model.engagements.EngagementInfo
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.util.TrackingDataHandler
import com.melrifen.styliticsdata.util.getExtraInfo

/**
 * Builds the flat parameter map for an engagement. The raw "outfit" and "outfit_bundle" objects
 * are left out, and at most their ids are copied as outfit_id.
 */
fun EngagementsTrackingInfo.extraInfo(): Map<String, Any> =
    buildMap {
        extraInfo?.let {
            for ((k, v) in it) {
                if (k !in arrayOf("outfit", "outfit_bundle")) {
                    put(k, v)
                }
            }
        }
        // A ui_component supplied by the caller wins. If that key is present but null, nothing is
        // added and the default is not used either.
        if (extraInfo == null || !extraInfo.containsKey("ui_component")) {
            put("ui_component", UIComponent.ITEM_LIST.value)
        } else {
            extraInfo["ui_component"]?.let {
                put("ui_component", it)
            }
        }
        // page_url is "Unknown" when neither extraInfo nor the outfit or bundle carries one.
        put("page_url", engagementInfo.extractPageUrl(this@extraInfo) ?: "Unknown")
        when (engagementInfo) {
            is EngagementInfo.GalleryBundleData, is EngagementInfo.GalleryBundleItemData -> put(
                "widget_type",
                WidgetType.DYNAMIC_GALLERIES.value,
            )

            is EngagementInfo.StyledForYouBundleItemData, is EngagementInfo.StyledForYouBundleData -> put(
                "widget_type",
                WidgetType.STYLED_FOR_YOU.value,
            )

            is EngagementInfo.ShopTheSetItemData ->  put(
                "widget_type",
                WidgetType.SHOP_THE_SET.value,
            )
            is EngagementInfo.OutfitLandingPageBundleData, is EngagementInfo.OutfitLandingPageBundleItemData -> {
                put("widget_type", WidgetType.OUTFIT_LANDING_PAGE.value)
                (extraInfo?.get("outfit_bundle") as OutfitBundle?)?.let {
                    it.id?.let { id ->
                        put("outfit_id", id.toInt())
                    }
                }
            }
            else -> {
                // For other engagement types, an explicit widget_type beats the one recorded for
                // the request id. DATA_ANDROID_SDK is the last resort.
                if (extraInfo != null && extraInfo.containsKey("widget_type")) {
                    put("widget_type", extraInfo["widget_type"].toString())
                } else {
                    val widgetType = TrackingDataHandler.getOutfitReqResTrackingInfo(EngagementInfo.requestId(engagementInfo))?.widgetType
                    put("widget_type", widgetType?.value ?: WidgetType.DATA_ANDROID_SDK.value)
                }
            }
        }

        // This runs after the when, so for this client it overrides any widget_type set above. An
        // outfit id also replaces one taken from a bundle.
        if (ConfigManager.clientName() == "nike") {
            (extraInfo?.get("outfit") as Outfit?)?.id?.let {
                put("outfit_id", it.toInt())
            }
            put("widget_type", WidgetType.V3_NIKE.value)
        }

    }

fun EngagementInfo.extractPageUrl(info: EngagementsTrackingInfo): String? {
    // A page_url key in extraInfo always takes precedence. If its value is not a String, the
    // result is null rather than the outfit's own url.
    return if (info.extraInfo?.containsKey("page_url") != true) {
        when (this) {
            is EngagementInfo.OutfitData -> {
                outfit.getExtraInfo()["page_url"] as? String
            }

            is EngagementInfo.Replacement -> {
                outfit.getExtraInfo()["page_url"] as? String
            }

            is EngagementInfo.GalleryBundleData -> {
                outfitBundle.getExtraInfo()["page_url"] as? String
            }

            is EngagementInfo.ShopTheSetItemData -> {
                shopTheSetItemsInfo
                throw NullPointerException()
            }

            is EngagementInfo.OutfitLandingPageBundleData -> {
                outfitBundle.getExtraInfo()["page_url"] as? String
            }

            is EngagementInfo.OutfitLandingPageBundleItemData -> {
                outfitBundleItem.getExtraInfo()["page_url"] as? String
            }

            else -> null

        }
    } else info.extraInfo["page_url"] as? String
}
