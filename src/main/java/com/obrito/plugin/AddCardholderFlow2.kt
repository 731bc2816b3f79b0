/*
 * Runs the SSN or CVV verification step for adding a cardholder. requestSsn and requestCvv pass
 * the encrypted values to the EligibilityVerifier. Success and redirect responses both go through
 * handleVerificationResponse. There, only the action edit_auth_user is routed on by the verifier;
 * any other action goes to handleFailure. cvvMode chooses the analytics label suffix, and
 * sanitizeInput reshapes a date of birth into compact form.
 */
package com.obrito.plugin

import java.text.SimpleDateFormat
import java.util.Locale

internal class AddCardholderFlow2(
    private val sypi: PlugInCore,
    cvvMode: Boolean,
    private val delegate: EligibilityVerifier
) : BaseVerificationPresenter2(sypi, FingerprintStore(), cvvMode) {

    override fun onSuccessResponse(response: WalletApiResult) {
        handleVerificationResponse(response)
    }

    override fun onRedirectResponse(response: WalletApiResult) {
        handleVerificationResponse(response)
    }

    fun handleVerificationResponse(response: WalletApiResult) {
        val action = response.action
        if (action == "edit_auth_user") {
            delegate.routeAfterVerification(sypi, response)
        } else {
            handleFailure(response)
        }
    }

    override fun onDismissed() {
        sypi.navigator.goBack()
    }

    override fun requestSsn(
        bioUsed: Boolean,
        encryptedSsn: String,
        encryptedZip: String
    ): WalletApiResult {
        return delegate.submitSsnVerification(sypi, encryptedSsn, encryptedZip)
    }

    override fun requestCvv(
        bioUsed: Boolean,
        encryptedCvv: String,
        encryptedDob: String
    ): WalletApiResult {
        return delegate.submitCvvVerification(sypi, encryptedCvv, encryptedDob)
    }

    override fun sanitizeInput(dob: String): String {
        // Each call builds its own formatters, so no SimpleDateFormat instance is shared between
        // calls, and Locale.US keeps the field layout fixed.
        val portalDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        val outputDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        // For example 03/15/1990 parses and comes back as 19900315. Text that fails to parse
        // throws, and the catch prints the trace and returns the input unchanged.
        return try {
            val parsedDate = portalDateFormat.parse(dob)
            if (parsedDate != null) {
                return outputDateFormat.format(parsedDate)
            }
            dob
        } catch (e: Throwable) {
            e.printStackTrace()
            dob
        }
    }

    override fun getScreenName(): String {
        return getFlowName()
    }

    override fun buildVerifyLabel(): String {
        // Gives add cardholder verify cvv in CVV mode and add cardholder verify ssn otherwise.
        return "add cardholder verify " + if (cvvMode) "cvv" else "ssn"
    }

    override fun getFlowName(): String {
        return "add cardholder"
    }
}
