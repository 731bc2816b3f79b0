/*
 * Sends a lost or stolen eligibility request to the report_lost_stolen_eligibility endpoint. The
 * request carries the profile id and either an encrypted CVV and date-of-birth pair or an
 * encrypted SSN and ZIP pair, and the call waits for the result. submitResponse then shows the
 * report screen with the enabled flag given at construction.
 */
package com.obrito.plugin

class LostStolenReporter2(private val reportEnabled: Boolean) {

    fun reportLostStolenWithCvvDob(sypi: PlugInCore, encryptedCvv: String, encryptedDob: String): WalletApiResult {
        val request = sypi.createRequest("report_lost_stolen_eligibility")
        request.enableProfileId()
        request.addParam("cvv", encryptedCvv)
        request.addParam("dob", encryptedDob)
        return request.blockAndGetSyfResponse()
    }

    fun reportLostStolenWithSsnZip(sypi: PlugInCore, encryptedSsn: String, encryptedZip: String): WalletApiResult {
        val request = sypi.createRequest("report_lost_stolen_eligibility")
        request.enableProfileId()
        request.addParam("ssn", encryptedSsn)
        request.addParam("zip_code", encryptedZip)
        return request.blockAndGetSyfResponse()
    }

    fun submitResponse(sypi: PlugInCore, response: WalletApiResult) {
        sypi.screenController.showContent(LostStolenReportScreen(sypi, reportEnabled))
    }
}
