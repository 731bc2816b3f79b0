/*
 * Sends an eligibility check with either encrypted CVV and date of birth or encrypted SSN and ZIP
 * code, then opens the next cardholder screen. Both checks use the same
 * "edit_auth_user_eligibility" request type with the profile id enabled, and return whatever
 * blockAndGetResponse yields.
 */
package com.obrito.plugin

class EligibilityVerifier(private val isMultiUser: Boolean,
                                   private val eligibleUsers: List<UserProfile2>) {

    fun submitCvvVerification(sypi: PlugInCore, encryptedCvv: String, encryptedDob: String): WalletApiResult {
        val request = sypi.createRequest("edit_auth_user_eligibility")
        request.enableProfileId()
        request.addBodyString("cvv", encryptedCvv)
        request.addBodyString("dob", encryptedDob)
        return request.blockAndGetResponse()
    }

    fun submitSsnVerification(sypi: PlugInCore, encryptedSsn: String, encryptedZip: String): WalletApiResult {
        val request = sypi.createRequest("edit_auth_user_eligibility")
        request.enableProfileId()
        request.addBodyString("ssn", encryptedSsn)
        request.addBodyString("zip_code", encryptedZip)
        return request.blockAndGetResponse()
    }

    fun routeAfterVerification(sypi: PlugInCore, response: WalletApiResult) {
        val screenController = sypi.screenController()
        // In multi-user mode the screen gets the eligibleUsers list from the constructor.
        // Otherwise a presenter that only needs the core object is shown.
        if (isMultiUser) {
            screenController.showContent(AddCardholderScreen(sypi, eligibleUsers))
        } else {
            screenController.showContent(AddCardholderPresenter(sypi))
        }
    }
}
