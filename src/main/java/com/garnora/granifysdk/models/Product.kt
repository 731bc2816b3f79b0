/*
 * Holds one catalog product as an immutable value: required identifiers, title and two prices,
 * plus optional image, stock, reviews, classification, site owner and custom properties.
 */
package com.garnora.granifysdk.models

import java.net.URL

data class Product(
    val sku: String,
    val productId: String,
    val title: String,
    val price: Price,
    val regularPrice: Price,
    val image: URL? = null,
    val stock: ProductStock? = null,
    val reviews: ProductReviews? = null,
    val category: String? = null,
    val subCategory: String? = null,
    val color: String? = null,
    val size: String? = null,
    val childSiteOwnerId: SiteIdentifier? = null,
    val customProperties: Map<String, StringOrInt> = mapOf()
)
