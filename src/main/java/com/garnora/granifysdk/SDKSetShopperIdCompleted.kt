package com.garnora.granifysdk

internal class SDKSetShopperIdCompleted(private val sdk: SDK, private val shopperId: String) : () -> String
{
    // Includes the shopper id so the message names which id was set.
    override fun invoke(): String = "Completed: setShopperId (shopperId: $shopperId)"
}
