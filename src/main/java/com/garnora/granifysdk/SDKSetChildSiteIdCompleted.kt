package com.garnora.granifysdk

/**
 * Supplies the fixed setChildSiteId completion message each time it is invoked.
 */
internal class SDKSetChildSiteIdCompleted(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Completed: setChildSiteId"
}
