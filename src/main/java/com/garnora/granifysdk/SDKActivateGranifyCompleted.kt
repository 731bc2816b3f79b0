/*
 * Returns the fixed log text saying that activateGranify has completed.
 */
package com.garnora.granifysdk

internal class SDKActivateGranifyCompleted(private val sdk: SDK) : () -> String
{
    override fun invoke(): String = "Completed: activateGranify"
}
