/*
 * Shuts the SDK processor down, passing it a new exception saying that State could not be created.
 */
package com.garnora.granifysdk

internal class SDKActivateGranifyStateFailure(private val sdk: SDK) : () -> Unit
{
    override fun invoke()
    {
        sdk.sdkProcessor.shutDownDueToException(Exception("Unable to create State"))
    }
}
