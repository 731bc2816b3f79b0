/*
 * Shows an empty placeholder while it fetches payment options for the logged-in account, then
 * opens a screen chosen by the response code. createView starts loadResult, which shows loading
 * and sends the request through postBackground. handleJson then moves to the UI thread to route
 * the result. A null JSON body or an unknown code opens the payment failure screen.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject

class ManageCardholdersResponsePresenter(
    val sypi: PlugInCore
) : ViewFactory2,
    NavigationListener,
    CardBinder {

    override fun createView(context: Context): View {
        loadResult()
        // Returns an empty FrameLayout, since the real screen is opened later by routeResponse.
        return FrameLayout(context)
    }

    private fun showErrorScreen() {
        sypi.navigator.show(PaymentFailurePresenter(sypi))
    }

    fun showPrompt(apiResponse: WalletApiResult) {
        val presenter = EditBanksPresenter(sypi, BillingAccount(apiResponse.rawJson), 0)
        presenter.setErrorMessage(apiResponse.message)
        presenter.setPendingRedirect(true)
        sypi.navigator.show(presenter)
    }

    fun showSuccess(apiResponse: WalletApiResult) {
        sypi.navigator.show(PaymentPresenter(sypi, BillingAccount(apiResponse.rawJson)))
    }

    private fun loadResult() {
        // The account id is read before the background work is posted, so the request uses the
        // login state from that moment.
        val accountId = sypi.sessionManager.loginState.accountId
        sypi.navigator.showLoading()
        sypi.postBackground {
            val apiResponse = WalletApiResult.fromRequest(PaymentRequests.getPaymentOptions(accountId))
            handleJson(apiResponse, apiResponse.rawJson)
            sypi.navigator.hideLoading()
        }
    }

    fun handleJson(apiResponse: WalletApiResult, json: JsonObject?) {
        sypi.runOnUiThread {
            // Only a present JSON body is routed; without one the code is not checked at all.
            if (null != json) {
                routeResponse(apiResponse)
            } else {
                showErrorScreen()
            }
        }
    }

    fun routeResponse(apiResponse: WalletApiResult) {
        // Codes are compared as strings: "200" opens payments, "300" opens bank editing with the
        // message and a pending redirect, and "400" only shows a dialog over the placeholder. Any
        // other code, such as "201" or null, opens the failure screen.
        when (apiResponse.code) {
            "200" -> showSuccess(apiResponse)
            "300" -> showPrompt(apiResponse)
            "400" -> MessageDialogs.showDialog(apiResponse.message)
            else -> showErrorScreen()
        }
    }

    override fun onDismiss3() {

    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun canDismiss(): Boolean {
        return true
    }

    // The loading placeholder is not kept under the screen it opens, or back would load that screen again.
    override fun allowsBack(): Boolean = false

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null as Drawable?)
    }
}
