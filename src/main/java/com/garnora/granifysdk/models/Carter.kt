package com.garnora.granifysdk.models

/**
 * Adds the current product to the shopper's cart when a campaign asks for it.
 */
abstract class Carter {
    abstract fun addCurrentProductToCart()
}
