/*
 * Sends the rewards redemption preference on a background thread and reports the result to
 * callback on the UI thread. A success also refreshes the statement manager first. callback must
 * be assigned before enrollAsync, because the lateinit field is read when the result is delivered.
 */
package com.obrito.plugin

class RedemptionPreferenceController(val sypi: PlugInCore)
{
    interface RedemptionCallback
    {
        fun onSuccess(response: WalletApiResult)
        fun onFailure(response: WalletApiResult)
    }

    lateinit var callback : RedemptionCallback

    fun enrollAsync(autoRedeem: Boolean) = sypi.runInBackground {
        handleEnrollResponse(buildRequest(autoRedeem).blockAndGetSyfResponse())
    }

    fun handleEnrollResponse(response: WalletApiResult)
    {
        if (isSuccessResponse(response))
        {
            // The refresh runs on the background thread before the success callback is posted.
            sypi.statementManager.refresh()
            notifySuccess(response)
        }
        else notifyFailure(response)
    }

    fun notifyFailure(response: WalletApiResult) = sypi.runOnUiThread { callback.onFailure(response) }

    fun notifySuccess(response: WalletApiResult) = sypi.runOnUiThread { callback.onSuccess(response) }

    private fun buildRequest(autoRedeem: Boolean) : SyfRequest2
    {
        return sypi.createRequest( "rewards_redemption_preference")
            .apply { enableProfileId(); if (autoRedeem) addParam("redeem_preference", "true") else addParam("redeem_preference", "false")}
    }

    fun isSuccessResponse(res: WalletApiResult): Boolean
    {
        val code = res.codeAsInt
        // The range is inclusive, so 300 counts as success while 199 and 301 do not.
        return code in 200..300
    }
}
