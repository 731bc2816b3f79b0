package com.garnora.granifysdk

internal class SDKSetCurrentProductCompleted(private val sdk: SDK, private val sku: String, private val productId: String) : () -> String
{
    // Includes sku and product id so the message names which product was set.
    override fun invoke(): String = "Completed: setCurrentProduct (sku: $sku, product id: $productId)"
}
