/*
 * Builds a purchase-tracking map from a PurchasedItems order and passes it to a caller-supplied
 * suspend callback. createPurchasesTrackingData filters the items first, and the private helpers
 * derive the item entries, item ids and order total from that same filtered list, so the three
 * always agree. Account, session, device and experience values come from ConfigManager,
 * TrackingDataHandler, DeviceUtility and ExperienceConfigManager.
 */
package com.melrifen.styliticsdata.tracking.purchases

import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.mnm.ExperienceConfigManager
import com.melrifen.styliticsdata.model.purchase.PurchasedItemInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems
import com.melrifen.styliticsdata.tracking.common.ABGroup
import com.melrifen.styliticsdata.util.DeviceUtility
import com.melrifen.styliticsdata.util.PurchaseParamKey
import com.melrifen.styliticsdata.util.TrackingDataHandler
import com.melrifen.styliticsdata.util.TrackingParamKey
import java.util.UUID

object Purchases {
    /**
     * Converts each price to Double and adds them up, so prices 10 and 2.5 give 12.5 and an empty
     * list gives 0.0.
     */
    private fun getOrderTotal(itemInfoList: List<PurchasedItemInfo>) = itemInfoList.mapNotNull { it.price }.sumOf { it.toDouble() }
    private fun getItemsList(itemInfoList: List<PurchasedItemInfo>) =
        itemInfoList.map {
            mapOf(
                PurchaseParamKey.ID.value to it.itemId.toString(),
                PurchaseParamKey.PRICE.value to it.price,
            )
        }

    private fun getItemIdList(itemInfoList: List<PurchasedItemInfo>) = itemInfoList.map { it.itemId.toString() }

    suspend fun createPurchasesTrackingData(
        purchasedItems: PurchasedItems,
        purchasesTrackingInfo: suspend (Map<String, Any>) -> Unit,
    ) {
        // Items missing a price or an itemId are dropped here, so they are left out of the items,
        // the ids and the total alike.
        val itemInfoList = purchasedItems.itemInfoList.filter { it.price != null && it.itemId != null }

        buildMap {
            put(TrackingParamKey.AMP_ACCOUNT_USERNAME.value, ConfigManager.clientName())
            put(PurchaseParamKey.AB_GROUP.value, ABGroup.PRESENT.value)
            put(PurchaseParamKey.CAMPAIGN_ID.value, "Unknown")
            put(PurchaseParamKey.CURRENCY.value, purchasedItems.currency)
            put(PurchaseParamKey.ITEMS.value, getItemsList(itemInfoList))
            put(PurchaseParamKey.ORDER_ID.value, purchasedItems.orderId ?: "Unknown")
            put(PurchaseParamKey.ORDER_TOTAL.value, getOrderTotal(itemInfoList))
            put(PurchaseParamKey.ITEM_IDS.value, getItemIdList(itemInfoList))
            // Screen width and height are added only when screenDimens returns a non-null pair.
            DeviceUtility.screenDimens()?.let { screenDimen ->
                put(PurchaseParamKey.SCREEN_WIDTH.value, screenDimen.first)
                put(PurchaseParamKey.SCREEN_HEIGHT.value, screenDimen.second)
            }

            // One UUID is reused as both the session id and the fingerprint id.
            val uuid = TrackingDataHandler.getUUID()
            put(TrackingParamKey.SESSION_ID.value, uuid)
            put(TrackingParamKey.FINGERPRINT_ID.value, uuid)
            put(PurchaseParamKey.CLIENT.value, ConfigManager.clientName())
            put(PurchaseParamKey.SOURCE.value, "sdk-android")
            put(PurchaseParamKey.EXPERIENCE_CONFIG.value, ExperienceConfigManager.experienceResponseMap)
            // The instance id is a new random UUID on every call.
            put(PurchaseParamKey.INSTANCE_ID.value, UUID.randomUUID().toString())
            // The client user id key is present only when a customer profile id exists.
            ConfigManager.customerProfileId()?.let {
                put(
                    TrackingParamKey.CLIENT_USER_ID.value,
                    it,
                )
            }
        }.also {
            // The callback receives the finished map; the function itself returns nothing.
            purchasesTrackingInfo(it)
        }
    }
}
