/*
 * One purchased item's remote id, item id and price, each possibly absent.
 */
package com.melrifen.styliticsdata.model.purchase

class PurchasedItemInfo(
    val remoteId: String?,
    val itemId: String?,
    val price: Double?
)
