package com.garnora.granifysdk

/**
 * Supplies the fixed clearShopperId completion message each time it is invoked.
 */
internal class SDKClearShopperIdCompleted(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Completed: clearShopperId"
}
