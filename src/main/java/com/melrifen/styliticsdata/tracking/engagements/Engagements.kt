/*
 * Turns one engagement into a list of tracking maps and hands that list to a callback.
 * createEngagementTrackingInfo looks up the stored request/response info by the engagement's
 * request id and picks a builder by engagement subclass. Each builder joins maps from
 * requiredTrackingData, commonEngagementTrackingData, the engagement's own tracking info and
 * extraInfo. Maps are joined with +, so when two parts write the same key, the later part's value
 * is kept.
 */
package com.melrifen.styliticsdata.tracking.engagements

import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.logger.LogType
import com.melrifen.styliticsdata.logger.Logger
import com.melrifen.styliticsdata.mnm.ExperienceConfigManager
import com.melrifen.styliticsdata.model.Outfit
import com.melrifen.styliticsdata.model.OutfitBundle
import com.melrifen.styliticsdata.model.OutfitReqResTrackingInfo
import com.melrifen.styliticsdata.model.engagements.EngagementInfo
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.util.DeviceUtility
import com.melrifen.styliticsdata.util.EngagementsParamKey
import com.melrifen.styliticsdata.util.ShopTheSetEventType
import com.melrifen.styliticsdata.util.TrackingDataHandler
import com.melrifen.styliticsdata.util.TrackingParamKey
import com.melrifen.styliticsdata.util.extraInfo
import com.melrifen.styliticsdata.util.getExtraInfo

internal object Engagements {
    /**
     * Branches are tested top to bottom and the first match wins. An engagement that matches none,
     * or a shop-the-set event type that is neither SET nor ITEM, leaves the list empty, and the
     * callback still runs with that empty list.
     */
    suspend fun createEngagementTrackingInfo(
        engagementsTrackingInfo: EngagementsTrackingInfo,
        modifiedTrackingInfo: suspend (List<Map<String, Any>>) -> Unit
    ) {
        val trackingInfo = mutableListOf<Map<String, Any>>()
        val engagement = engagementsTrackingInfo.engagementInfo

        val requestId = EngagementInfo.requestId(engagement)
        // May be null when nothing was stored for this request id; every builder below then just
        // leaves out the fields that come from it.
        val outfitReqRespTrackingInfo = TrackingDataHandler.getOutfitReqResTrackingInfo(requestId)

        when {
            // Gallery bundles share the Outfit content type, so they get the same subject and path
            // as a plain outfit.
            engagement is EngagementInfo.OutfitData || engagement is EngagementInfo.GalleryBundleData -> {
                trackingInfo.addAll(
                    prepareTrackingData(
                        engagementsTrackingInfo,
                        engagement,
                        outfitReqRespTrackingInfo,
                        ContentType.Outfit
                    )
                )
            }

            engagement is EngagementInfo.StyledForYouBundleData -> {
                trackingInfo.addAll(
                    prepareTrackingData(
                        engagementsTrackingInfo,
                        engagement,
                        outfitReqRespTrackingInfo,
                        ContentType.StyledForYou
                    )
                )
            }

            (engagement is EngagementInfo.OutfitItemData) || (engagement is EngagementInfo.GalleryBundleItemData) -> {
                // Item engagements go through prepareItemTrackingData, which returns exactly one
                // map even for LOAD.
                trackingInfo.addAll(
                    prepareItemTrackingData(
                        engagementsTrackingInfo,
                        ContentType.OutfitItem,
                        engagement,
                        outfitReqRespTrackingInfo
                    )
                )
            }

            engagement is EngagementInfo.StyledForYouBundleItemData -> {
                trackingInfo.addAll(
                    prepareItemTrackingData(
                        engagementsTrackingInfo,
                        ContentType.StyledForYouIItem,
                        engagement,
                        outfitReqRespTrackingInfo
                    )
                )
            }

            engagement is EngagementInfo.OutfitLandingPageBundleData -> {
                trackingInfo.addAll(
                    prepareTrackingData(
                        engagementsTrackingInfo,
                        engagement,
                        outfitReqRespTrackingInfo,
                        ContentType.OutfitLandingPage
                    )
                )
            }

            engagement is EngagementInfo.OutfitLandingPageBundleItemData -> {
                trackingInfo.addAll(
                    prepareItemTrackingData(
                        engagementsTrackingInfo,
                        ContentType.OutfitLandingPageItem,
                        engagement,
                        outfitReqRespTrackingInfo
                    )
                )
            }

            engagement is EngagementInfo.ShopTheSetItemData -> {
                // The event type is matched by its string value. Both cases use
                // prepareTrackingData, so a LOAD here also adds a page-visit map; the cases differ
                // only in the content type that sets the subject.
                when (engagement.shopTheSetEventType.value) {
                    ShopTheSetEventType.SET.value -> {
                        trackingInfo.addAll(
                            prepareTrackingData(
                                engagementsTrackingInfo,
                                engagement,
                                outfitReqRespTrackingInfo,
                                ContentType.ShopTheSet
                            )
                        )
                    }

                    ShopTheSetEventType.ITEM.value -> {
                        trackingInfo.addAll(
                            prepareTrackingData(
                                engagementsTrackingInfo,
                                engagement,
                                outfitReqRespTrackingInfo,
                                ContentType.ShopTheSetItem
                            )
                        )
                    }
                }
            }

            (engagement is EngagementInfo.Replacement) -> {
                // A replacement yields a single map and skips both commonEngagementTrackingData
                // and the engagement's own tracking info. Its account_id from trackingData
                // replaces the same key already written by requiredTrackingData.
                trackingInfo.add(
                    requiredTrackingData(
                        engagementsTrackingInfo.event,
                        ContentType.OutfitItem,
                        outfitReqRespTrackingInfo
                    ) +
                            trackingData(engagement, outfitReqRespTrackingInfo) +
                            extraInfo(engagementsTrackingInfo)
                )
            }

            (engagement is EngagementInfo.EventDetails) -> {
                // Page-visit maps always use Event.VISIT, whatever event the engagement carries.
                trackingInfo.add(
                    preparePageVisitTrackingData(
                        outfitReqRespTrackingInfo,
                        engagementsTrackingInfo,
                        ContentType.Outfit
                    )
                )
            }
        }
        Logger.logger?.let { logger ->
            Logger.log(logger, null, "TrackingInfo $trackingInfo", null, LogType.DEBUG)
        }
        modifiedTrackingInfo(trackingInfo)
    }

    /**
     * Builds the fields every tracking map starts with. LOAD reports a widget subject regardless
     * of content type. JUMPLINK is reported as a click on a jumplink. VISIT is a page visit that
     * carries the PDP item number when one is known. Any other event takes its subject from the
     * content type; for example, an event on ShopTheSetItem gets the item subject.
     */
    private fun requiredTrackingData(
        event: Event,
        contentType: ContentType,
        outfitReqResTrackingInfo: OutfitReqResTrackingInfo?
    ): MutableMap<String, Any> {
        val trackingData = mutableMapOf<String, Any>()

        when (event) {
            Event.LOAD -> {
                trackingData["action"] = event.value
                trackingData["subject"] = Subject.WIDGET.value
            }

            Event.JUMPLINK -> {
                trackingData["action"] = Event.CLICK.value
                trackingData["subject"] = Subject.JUMPLINK.value
            }

            Event.VISIT -> {
                trackingData["action"] = Event.VISIT.value
                trackingData["subject"] = Subject.PAGE.value

                outfitReqResTrackingInfo?.itemNumber?.let { itemNumber ->
                    trackingData["pdp_item_remote_id"] = itemNumber
                }
            }

            else -> {
                trackingData["action"] = event.value
                trackingData["subject"] = ContentType.subject(contentType)
            }
        }

        // Screen Dimens
        DeviceUtility.screenDimens()?.let {
            // Width and height are written only when screen dimensions are available; otherwise
            // both keys are absent.
            trackingData["screen_width"] = it.first
            trackingData["screen_height"] = it.second
        }

        // Each optional request field below adds its key only when the stored info and that field
        // are both non-null.
        outfitReqResTrackingInfo?.abGroup?.let { abGroup ->
            trackingData["ab_group"] = abGroup
        }

        outfitReqResTrackingInfo?.widgetSubtype?.value?.let {
            trackingData[EngagementsParamKey.WIDGET_SUB_TYPE.value] = it
        }

        outfitReqResTrackingInfo?.accountId?.let {
            // The account id is written under both keys, so both always carry the same
            // Int.
            val accountId = it
            trackingData[EngagementsParamKey.AMP_ACCOUNT_ID.value] = accountId
            trackingData["account_id"] = accountId
        }

        outfitReqResTrackingInfo?.instanceId?.let { instanceId ->
            trackingData["instance_id"] = instanceId
        }

        // Client name and widget version go into every map; the version is a fixed literal here,
        // not read from configuration.
        trackingData[TrackingParamKey.AMP_ACCOUNT_USERNAME.value] = ConfigManager.clientName()
        trackingData[EngagementsParamKey.WIDGET_VERSION.value] = "1.7.2"

        // The UUID is fetched once, so the session id and fingerprint id in one map are always
        // equal.
        TrackingDataHandler.getUUID().let {
            trackingData[TrackingParamKey.SESSION_ID.value] = it
            trackingData[TrackingParamKey.FINGERPRINT_ID.value] = it
        }

        trackingData["experience_config"] = ExperienceConfigManager.experienceResponseMap
        // Falls back to en-US when there is no stored info or it has no locale.
        trackingData["locale"] = outfitReqResTrackingInfo?.locale ?: "en-US"
        // The client user id key is present only when a customer profile id is configured.
        ConfigManager.customerProfileId()?.let { trackingData[TrackingParamKey.CLIENT_USER_ID.value] = it }

        return trackingData
    }

    /**
     * Builds the fields specific to a replacement. The old item's id becomes item_id, the new
     * item's id becomes swapped_item_id, and the outfit id is added, each only when non-null.
     * ab_exceptions is always an empty list and touch_device is always true.
     */
    private fun trackingData(
        replacement: EngagementInfo.Replacement,
        outfitReqRespTrackingInfo: OutfitReqResTrackingInfo?
    ): MutableMap<String, Any> {
        val engagementData = mutableMapOf<String, Any>()

        replacement.oldOutfitItem?.itemId?.let { itemId ->
            engagementData["item_id"] = itemId
        }
        replacement.newOutfitItem?.itemId?.let { itemId ->
            engagementData["swapped_item_id"] = itemId
        }

        outfitReqRespTrackingInfo?.accountId?.let { accountId ->
            engagementData["account_id"] = accountId
        }

        outfitReqRespTrackingInfo?.itemId?.let { itemId ->
            engagementData["pdp_item_id"] = itemId
        }

        engagementData["ab_exceptions"] = emptyList<String>()

        replacement.outfit.id?.let { outfitId ->
            engagementData["outfit_id"] = outfitId
        }

        engagementData["touch_device"] = true

        return engagementData
    }

    /**
     * Builds the fields shared by outfit, item and page-visit maps. Promo texts, default view,
     * showcase id, client id and touch device get fixed values. pdp_item_remote_id, mnm_disabled
     * and pdp_item_id are added when the stored info has them.
     */
    private fun commonEngagementTrackingData(
        outfitReqResTrackingInfo: OutfitReqResTrackingInfo?
    ): MutableMap<String, Any> {
        val engagementTrackingInfo = mutableMapOf<String, Any>()
        engagementTrackingInfo["outfit_promo_texts"] = listOf("Unknown")
        engagementTrackingInfo["default_view"] = true
        engagementTrackingInfo["showcase_id"] = 1
        engagementTrackingInfo["client_id"] = 1
        engagementTrackingInfo["touch_device"] = true

        outfitReqResTrackingInfo?.pdpItemRemoteId?.let { pdpItemRemoteId ->
            engagementTrackingInfo["pdp_item_remote_id"] = pdpItemRemoteId
        }

        outfitReqResTrackingInfo?.isMnmDisabled?.let { mnmDisabled ->
            engagementTrackingInfo["mnm_disabled"] = mnmDisabled
        }

        outfitReqResTrackingInfo?.itemId?.let { itemId ->
            engagementTrackingInfo["pdp_item_id"] = itemId
        }


        return engagementTrackingInfo
    }

    /**
     * Because the event is forced to VISIT, action and subject are always visit and page, and
     * contentType has no effect on them. extraInfo comes last, so its keys override the earlier
     * ones.
     */
    private fun preparePageVisitTrackingData(
        outfitReqRespTrackingInfo: OutfitReqResTrackingInfo?,
        engagementsTrackingInfo: EngagementsTrackingInfo,
        contentType: ContentType
    ): Map<String, Any> {
        return requiredTrackingData(
            Event.VISIT,
            contentType,
            outfitReqRespTrackingInfo
        ) +
                commonEngagementTrackingData(
                    outfitReqRespTrackingInfo
                ) +
                extraInfo(engagementsTrackingInfo)
    }

    /**
     * Returns one map, or two for a LOAD event: the first carries action load with the widget
     * subject, and the second is the page-visit map. The engagement's own tracking info is added
     * last here, so its keys win over the common and extra fields.
     */
    private fun prepareTrackingData(
        engagementsTrackingInfo: EngagementsTrackingInfo,
        engagement: EngagementInfo,
        outfitReqRespTrackingInfo: OutfitReqResTrackingInfo?,
        contentType: ContentType
    ): List<Map<String, Any>> {
        // Declared var because Map + returns a new map, which += assigns back.
        var trackingDatum = requiredTrackingData(
            engagementsTrackingInfo.event,
            contentType,
            outfitReqRespTrackingInfo
        ) +
                commonEngagementTrackingData(
                    outfitReqRespTrackingInfo
                ) +
                extraInfo(engagementsTrackingInfo)

        // Events for which skipForContentTracking returns true get no engagement-specific fields
        // in the first map.
        if (!Event.skipForContentTracking(engagementsTrackingInfo.event)) {
            trackingDatum += EngagementInfo.getTrackingInfo(
                engagement,
                engagementsTrackingInfo.event
            )
        }

        val trackingData = mutableListOf(trackingDatum)

        if (engagementsTrackingInfo.event == Event.LOAD) {
            trackingData.add(
                preparePageVisitTrackingData(
                    outfitReqRespTrackingInfo,
                    engagementsTrackingInfo,
                    contentType
                )
            )
        }

        return trackingData
    }

    /**
     * Always returns a single map, and adds the engagement's tracking info even for events that
     * prepareTrackingData would skip. The order also differs: engagement fields come before the
     * common and extra ones, so on a shared key the common or extra value wins.
     */
    private fun prepareItemTrackingData(
        engagementsTrackingInfo: EngagementsTrackingInfo,
        contentType: ContentType,
        engagement: EngagementInfo,
        outfitReqRespTrackingInfo: OutfitReqResTrackingInfo?
    ): List<Map<String, Any>> {
        val trackingDatum = requiredTrackingData(
            engagementsTrackingInfo.event,
            contentType,
            outfitReqRespTrackingInfo
        ) +
                EngagementInfo.getTrackingInfo(
                    engagement,
                    engagementsTrackingInfo.event
                ) +
                commonEngagementTrackingData(
                    outfitReqRespTrackingInfo
                ) +
                extraInfo(engagementsTrackingInfo)

        return mutableListOf(trackingDatum)
    }

    /**
     * Copies the caller's extra info without the outfit and outfit_bundle entries, then adds
     * ui_component, page_url and widget_type. A later put replaces a copied key of the same name;
     * for example, a caller-supplied widget_type on a gallery engagement is replaced by the
     * dynamic galleries value.
     */
    fun extraInfo(engagementsTrackingInfo: EngagementsTrackingInfo): Map<String, Any> = with(engagementsTrackingInfo) {
        buildMap {
            extraInfo?.let {
                for ((k, v) in it) {
                    if (k !in arrayOf("outfit", "outfit_bundle")) {
                        put(k, v)
                    }
                }
            }
            // ui_component defaults to the item-list value when the caller gave none. If the key
            // is present, the loop above already copied it, and the else branch writes the same
            // value again.
            if (extraInfo == null || !extraInfo.containsKey("ui_component")) {
                put("ui_component", UIComponent.ITEM_LIST.value)
            } else {
                extraInfo["ui_component"]?.let {
                    put("ui_component", it)
                }
            }
            // page_url is always present, falling back to the string Unknown when no page URL is
            // found.
            put("page_url", engagementInfo.extractPageUrl(engagementsTrackingInfo) ?: "Unknown")
            // Only the else branch looks at the caller's widget_type, then the stored request
            // info, then the SDK default; each named bundle type always gets its fixed widget
            // type.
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
                            put("outfit_id", id)
                        }
                    }
                }
                else -> {
                    if (extraInfo != null && extraInfo.containsKey("widget_type")) {
                        put("widget_type", extraInfo["widget_type"].toString())
                    } else {
                        val widgetType = TrackingDataHandler.getOutfitReqResTrackingInfo(EngagementInfo.requestId(engagementInfo))?.widgetType
                        put("widget_type", widgetType?.value ?: WidgetType.DATA_ANDROID_SDK.value)
                    }
                }
            }

            // Runs after the widget_type choice, so for this one client name its values replace
            // those set above. outfit_id comes from the outfit in extra info, and the cast throws
            // if that value is not an Outfit; the widget type is then fixed.
            if (ConfigManager.clientName() == "nike") {
                (extraInfo?.get("outfit") as Outfit?)?.id?.let {
                    put("outfit_id", it)
                }
                put("widget_type", WidgetType.V3_NIKE.value)
            }

        }
    }

    /**
     * When the caller's extra info has a page_url key, its value is used, or null if it is not a
     * String. Only otherwise is the URL read from the engagement's outfit or bundle extra info,
     * and engagement types without a branch give null.
     */
    fun EngagementInfo.extractPageUrl(info: EngagementsTrackingInfo): String? {
        return if (info.extraInfo?.containsKey("page_url") != true) {
            when (this) {
                is EngagementInfo.OutfitData -> {
                    outfit.extraInfo["page_url"] as? String
                }

                is EngagementInfo.Replacement -> {
                    outfit.extraInfo["page_url"] as? String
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
}
