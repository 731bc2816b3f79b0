/*
 * Runs the add-cardholder verification on top of OtpFlow. requestResponse sends the
 * "edit_auth_user_evaluate_risk" request with profile id and fingerprint, and every response goes
 * to the EligibilityVerifier delegate, which also sends the CVV and SSN submissions. When
 * biometrics are skipped, the chosen path is tracked and AddCardholderFlow2 is shown.
 */
package com.obrito.plugin

import com.obrito.plugin.otp.OtpRequests

class AddCardHolderStep(val sypi: PlugInCore, private val delegate: EligibilityVerifier) : OtpFlow(sypi, FingerprintStore()) {
    override fun requestResponse() : WalletApiResult {
        return sypi.createRequest("edit_auth_user_evaluate_risk").apply {
            enableProfileId()
            addFingerprint()
        }.blockAndGetSyfResponse()
    }
    override fun getBiometricTitle(): String = "Manual Verification"
    override fun getBiometricSubtitle(): String = "Verify to add card holder"
    /**
     * Always returns true after routing, so for any response the delegate alone decides what
     * happens next.
     */
    override fun isResponseHandled(response: WalletApiResult): Boolean {
        delegate.routeAfterVerification(sypi, response)
        return true
    }
    override fun getEventCategory(): String = "add cardholder"
    override fun onCancelled() = sypi.screenController.dismiss()
    override fun getOtpListener() = OtpRequests.OtpRequestType.ADD_CARD_HOLDER

    override fun requestOtpCode(encryptedCvv: String, encryptedDob: String) =
        delegate.submitCvvVerification(sypi, encryptedCvv, encryptedDob)

    override fun requestOtpCodeFallback(encryptedSsn: String, encryptedZip: String) =
        delegate.submitSsnVerification(sypi, encryptedSsn, encryptedZip)

    /**
     * isCvv picks the tracked event ("verify cvv" when true, "verify ssn" when false) and is
     * passed unchanged, with the same delegate, to AddCardholderFlow2.
     */
    override fun proceedWithoutBiometric(isCvv: Boolean) {
        if (isCvv) {
            sypi.analytics.track("add cardholder verify cvv").send()
        } else {
            sypi.analytics.track("add cardholder verify ssn").send()
        }

        val flow = AddCardholderFlow2(sypi, isCvv, delegate)
        sypi.screenController.showContent(flow)
    }
}
