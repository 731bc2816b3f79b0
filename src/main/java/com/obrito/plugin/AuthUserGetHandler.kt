/*
 * Runs the authorized-users request off the main thread and hands the outcome back on the UI
 * thread through one of two callback methods. load hides the screen and posts a background task,
 * which builds the request, blocks on its response, then stops the screen. A response carrying
 * JSON with a success status becomes a CardholderEligibility for onAuthUserGet; any other response
 * goes unchanged to onResponse.
 */
package com.obrito.plugin

import com.google.gson.JsonObject

/**
 * Handles authorized-users API request. Sends response to a callback object on ui thread.
 */
class AuthUserGetHandler(val sypi: PlugInCore, val callback: Callback) {

    interface Callback {
        fun onResponse(response: WalletApiResult)
        fun onAuthUserGet(response: CardholderEligibility)
    }

    fun load() {
        // Hidden before the background work starts; onStop runs on the background thread only
        // after the result has been posted to the UI thread.
        sypi.screenController.onHide()
        sypi.postBackground {
            onRequestComplete(AuthorizedUserFlow.Factory.authUserGetRequest(sypi))

            sypi.screenController.onStop()
        }
    }

    fun notifyResponse(response: WalletApiResult) {
        sypi.runOnUiThread { callback.onResponse(response) }
    }

    fun onRequestComplete(request: ApiRequestTask) {
        // Blocks the calling thread, so this is only called from the background task in load.
        val response = request.awaitResponse()
        val data: JsonObject? = response.rawJson

        // Both conditions must hold: a success status with no JSON body still goes to onResponse.
        if (data != null && isSuccessCode(response)) {
            notifyAuthUserGet(CardholderEligibility(response, data))
        } else {
            notifyResponse(response)
        }
    }

    fun isSuccessCode(r: WalletApiResult): Boolean = r.statusCode.toInt() in 200..300

    fun notifyAuthUserGet(t: CardholderEligibility) {
        sypi.runOnUiThread { callback.onAuthUserGet(t) }
    }
}
