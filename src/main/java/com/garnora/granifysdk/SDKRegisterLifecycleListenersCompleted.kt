package com.garnora.granifysdk

/**
 * Supplies the fixed registerLifecycleListeners completion message each time it is invoked.
 */
internal class SDKRegisterLifecycleListenersCompleted(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Completed: registerLifecycleListeners"
}
