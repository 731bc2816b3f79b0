/*
 * Selects an account automatically after login when a push notification names one. If the
 * notification's last four digits match a stored account and the response asks for account
 * selection, a select request for that account runs in the background. A redirect reply opens
 * account selection or SSN/CVV verification, based on its action. Any other status throws.
 */
package com.obrito.plugin

import com.dratara.sdk.pushnotification.GpPushNotification

class MultiAccountSelector(val sypi: PlugInCore, val pushNotification: GpPushNotification) : LoginController(sypi) {
    override fun routeResponse(resp: WalletApiResult) {
        // Despite the variable's name, this holds the index of the matching stored account; a
        // negative index falls through to the default routing.
        val storedAccountLastFour = sypi.sessionManager.loginState.indexOfAccount(pushNotification.lastFour)
        if (storedAccountLastFour >= 0 && isAccountSelectResponse(resp)) {
            sypi.postBackground { processRequest(createSelectRequest(storedAccountLastFour)) }
        } else {
            super.routeResponse(resp)
        }
    }

    fun processRequest(request: ApiRequest) {
        val response = WalletApiResult.fromRequest(request)
        val code = response.statusCode.toInt()
        when {
            // Only 3xx codes count as handled here; every other status, 2xx included, throws on
            // the background thread.
            code in 300..399 -> handleRedirect(response)
            else -> throwError(response)
        }
    }


    fun handleRedirect(response: WalletApiResult) {
        // Actions other than "account", "ssn" or "cvv" fall through and do nothing.
        when {
            "account" == response.action -> openAccountSelect(sypi)
            "ssn" == response.action || "cvv" == response.action -> {
                // The same controller serves both the ssn and cvv actions; only this flag tells
                // them apart.
                val cvvMode = "cvv" == response.action
                val accountList = AccountSelectController(sypi, cvvMode)
                sypi.screenController.showModelAndContent(NavigationTarget.ACCOUNT_SELECT, accountList)
                sypi.screenController.render()
            }
        }
    }

    fun createSelectRequest(index: Int): ApiRequest {
        // The body carries the account's index in the stored list, not its last four digits.
        val request: ApiRequest = sypi.createRequest("multi_account_select")
        request.addBodyNumber("selected_account", index)
        return request
    }

    fun throwError(response: WalletApiResult) {
        throw IllegalStateException(response.message)
    }
}
