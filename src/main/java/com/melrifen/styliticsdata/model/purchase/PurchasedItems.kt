/*
 * An order's currency, its purchased items and an optional order id.
 */
package com.melrifen.styliticsdata.model.purchase

data class PurchasedItems(
    val currency: String,
    val itemInfoList: List<PurchasedItemInfo>,
    val orderId: String?
)
