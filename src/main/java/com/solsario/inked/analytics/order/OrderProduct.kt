package com.solsario.inked.analytics.order

/**
 * Data class representing a product in the list being part of an order.
 *
 * @property id the ID of the product
 * @property title the title or name of the product
 * @property url the URL to the product's product page
 * @property price the product price
 * @property quantity the quantity of units purchased of the referenced product
 */
data class OrderProduct(
    val id: String,
    val title: String?,
    val url: String?,
    val price: String?,
    val quantity: Int?
)
