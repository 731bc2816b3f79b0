package com.garnora.granifysdk

/**
 * Supplies the fixed resetSession completion message each time it is invoked.
 */
internal class SDKResetSessionCompleted(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Completed: resetSession"
}
