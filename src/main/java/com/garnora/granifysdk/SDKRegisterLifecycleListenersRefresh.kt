package com.garnora.granifysdk

internal class SDKRegisterLifecycleListenersRefresh(private val activatedSDKContext: ActivatedSDKContext) : () -> Unit
{
    override fun invoke()
    {
        // Goes through runSynced rather than touching state directly, keeping the refresh
        // synchronized.
        activatedSDKContext.state.runSynced(SDKRegisterLifecycleListenersRefreshSafeArea)
    }
}
