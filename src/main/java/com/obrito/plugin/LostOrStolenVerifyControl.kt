/*
 * Verification step of the lost or stolen card report. Encrypted CVV with date of birth, or SSN
 * with zip, is forwarded to the reporter delegate. Both success and redirect responses go through
 * handleResponse. Only a response whose action is report_lost_stolen is submitted to the delegate;
 * any other action is handled as a failure. Dismissing closes the whole flow.
 */
package com.obrito.plugin

/**
 * Verification input control for lost or stolen report flow
 */
internal class LostOrStolenVerifyControl(
    private val sypi: PlugInCore, cvvMode: Boolean, private val delegate: LostStolenReporter2
) : BaseVerificationPresenter2(sypi, FingerprintStore(), cvvMode) {
    override fun requestCvv(flag: Boolean, encryptedCvv: String, encryptedDob: String): WalletApiResult? {
        return delegate.reportLostStolenWithCvvDob(sypi, encryptedCvv, encryptedDob)
    }

    override fun requestSsn(flag: Boolean, encryptedSsn: String, encryptedZip: String): WalletApiResult? {
        return delegate.reportLostStolenWithSsnZip(sypi, encryptedSsn, encryptedZip)
    }

    public override fun onSuccessResponse(response: WalletApiResult) {
        handleResponse(response)
    }

    public override fun onRedirectResponse(response: WalletApiResult) {
        handleResponse(response)
    }

    fun handleResponse(response: WalletApiResult) {
        // Redirects share this check, so a redirect carrying a different action also ends in
        // handleFailure.
        if ("report_lost_stolen" == response.getAction()) {
            delegate.submitResponse(sypi, response)
        } else {
            handleFailure(response)
        }
    }

    override fun getFlowName(): String {
        return "lost or stolen card"
    }

    override fun buildVerifyLabel(): String {
        // Uses the same cvvMode flag passed to the base presenter, so the label names the method
        // in use.
        return if (cvvMode) "lost or stolen card verify cvv" else "lost or stolen card verify ssn"
    }

    override fun onDismissed() {
        sypi.getNavigator().closeFlow()
    }

    override fun getScreenName(): String? {
        return "lost or stolen"
    }
}
