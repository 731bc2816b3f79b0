/*
 * Reports applicant actions on a firm credit offer. Each public method maps to one fixed action
 * code and funnels into track, which builds a request holding the applicant's details plus that
 * code and submits it through the core.
 */
package com.obrito.plugin

class FirmCreditOfferTracker(
    private val sypi: PlugInCore,
    private val applicantData: AcceptanceDetails
) {

    fun trackAccept() {
        track("ACCEPT_APPLY")
    }

    fun trackDecline() {
        track("DECLINE_APPLY")
    }

    fun trackCompleteOfferDisplay() {
        track("DISPLAY_COMPLETE_OFFER_APPLY")
    }

    fun trackNotMe() {
        track("NOT_ME_APPLY")
    }

    fun trackSubmit() {
        track("SUBMIT_APPLY")
    }

    fun track(action: String) {
        val request = sypi.createRequest("track_firm_credit_offer")
        request.addBodyString("acceptance_id", applicantData.acceptanceId)
        request.addBodyString("first_name", applicantData.firstName)
        request.addBodyString("last_name", applicantData.lastName)
        request.addBodyString("address1", applicantData.address1)
        request.addBodyString("address2", applicantData.address2)
        request.addBodyString("city", applicantData.city)
        // The applicant's state is sent under the territory key.
        request.addBodyString("territory", applicantData.state)
        request.addBodyString("zip", applicantData.zipCode)
        request.addBodyString("email", applicantData.emailAddress)
        request.addBodyString("user_action", action)
        sypi.submit(request)
    }

    /**
     * These three delegate to the methods above, so each sends the same action code as its target.
     */
    fun trackDisplayed() = trackCompleteOfferDisplay()

    fun trackContinue() = trackAccept()

    fun trackSubmission() = trackSubmit()
}
