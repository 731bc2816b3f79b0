/*
 * Submits a new authorized cardholder on a background thread while a loading indicator shows. A
 * 2xx result (or exactly 300) starts a fresh fetch through AuthUserGetHandler, and its callback
 * then navigates back to the account screen and shows a success banner. Any other result opens an
 * error dialog. In both cases subclasses get onComplete, posted to the UI thread after the loading
 * indicator is hidden.
 */
package com.obrito.plugin

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class AddCardholderFlow(val sypi: PlugInCore) {
    private val cardholderService: AuthUserGetHandler
    private val callback: CardholderCallback
    /**
     * Set true at the start of addCardholder and cleared only once the background work ends,
     * before onComplete is posted; only this class can write it.
     */
    var isSubmitting = false
        private set
    fun addCardholder(firstName: String, lastName: String, dateOfBirth: String) {
        isSubmitting = true
        sypi.controller.showLoading()
        sypi.postBackground(Runnable {
            val request = AuthorizedUserFlow.Factory.editAuthUserRequest(
                sypi,
                firstName, lastName, formatDob(dateOfBirth)
            )
            // This call blocks until the server answers, which is why it sits inside
            // postBackground and not on the UI thread.
            val res = request.blockAndGetResponse()
            if (isSuccess(res)) {
                // On success the cardholder data is fetched again, and CardholderCallback receives
                // that outcome.
                cardholderService.onRequestComplete(AuthorizedUserFlow.Factory.authUserGetRequest(sypi))
            } else {
                reportError(res)
            }
            sypi.controller.hideLoading()
            isSubmitting = false
            sypi.runOnUiThread(Runnable { onComplete() })
        })
    }

    abstract fun onComplete()
    fun showSuccessMessage() {
        val msg: String = sypi.styleService.getRef("authorizedUsers", "manageCardholders", "successMessage").value
        sypi.controller.showMessage(
            MessageBar.MessageState(
                2, msg,
                "manage cardholders", "authorized cardholder added successfully",
                null, msg
            )
        )
    }

    /**
     * Both responses pop back to the account screen and show the success banner; onAuthUserGet
     * also pushes the authorized-users screen built from the fetched eligibility.
     */
    private inner class CardholderCallback : AuthUserGetHandler.Callback {
        override fun onResponse(res: WalletApiResult) {
            sypi.controller.navigate(
                OperationList.OperationListBuilder()
                    .addPopToTag(NavigationTarget.ACCOUNT, AccountPresenter::class.java.getSimpleName())
                    .build()
            )
            showSuccessMessage()
        }

        override fun onAuthUserGet(eligibility: CardholderEligibility) {
            sypi.controller.navigate(
                OperationList.OperationListBuilder()
                    .addPopToTag(NavigationTarget.ACCOUNT, AccountPresenter::class.java.getSimpleName())
                    .addToViewControl(
                        NavigationTarget.ACCOUNT,
                        AuthorizedUsersPresenter(sypi, eligibility)
                    )
                    .build()
            )
            showSuccessMessage()
        }
    }

    /**
     * The callback is created first because the handler's constructor takes it.
     */
    init {
        callback = CardholderCallback()
        cardholderService = AuthUserGetHandler(sypi, callback)
    }

    fun reportError(res: WalletApiResult) {
        sypi.runOnUiThread(Runnable {
            MessageDialogs.showMessageWithAnalytics(
                sypi.getPluginConfig(),
                "add cardholder", res.getMessage()
            )
        })
    }

    /**
     * Any code from 200 through 300 inclusive counts as success, so 204 and 300 pass and 301
     * fails.
     */
    fun isSuccess(res: WalletApiResult): Boolean {
        val code = res.codeAsInt
        return code >= 200 && code < 301
    }

    // Converts MM/dd/yyyy input to yyyyMMdd; returns an empty string if it can't be parsed
    fun formatDob(dob: String): String {
        val dbFormat: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        val format: DateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        try {
            val d: Date? = format.parse(dob)
            if (d != null) {
                return dbFormat.format(d)
            }
        } catch (e: Exception) {
        }
        return ""
    }

}
