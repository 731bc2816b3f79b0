package com.garnora.granifysdk

/**
 * Supplies the fixed registerLifecycleListeners processing message each time it is invoked.
 */
internal class SDKRegisterLifecycleListenersProcessing(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Processing: registerLifecycleListeners"
}
