/*
 * Serializable cart line whose JSON keys are snake_case names or "csid"; sku, quantity and price
 * keep their property names as keys.
 */
package com.garnora.granifysdk.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LineItem {
    @SerialName("product_id")
    val productId: String

    @SerialName("regular_price")
    val regularPrice: Double

    @SerialName("title")
    val title: String

    val sku: String

    val quantity: Int

    val price: Double

    /**
     * The only mutable field; it may be set after construction and may stay null.
     */
    @SerialName("csid")
    var childSiteId: String? = null

    constructor(sku: String, productId: String, quantity: Int, price: Double, regularPrice: Double, title: String, childSiteId: String?) {
        this.sku = sku
        this.productId = productId
        this.quantity = quantity
        this.price = price
        this.regularPrice = regularPrice
        this.title = title
        this.childSiteId = childSiteId
    }
}
