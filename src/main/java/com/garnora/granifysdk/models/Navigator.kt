package com.garnora.granifysdk.models

/**
 * Takes the shopper to the cart or a product when a campaign asks for it.
 */
abstract class Navigator {
    abstract fun navigateToCart()

    abstract fun navigateToProduct(productId: String, sku: String?)
}
