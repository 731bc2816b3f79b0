/*
 * Sends RBP reporting requests through PlugInCore. postRbpData runs only when the result carries
 * application data, and it posts a letter suppression keyed by the account number before a
 * tracking request. Tracking copies fields from the result and from its application data into
 * named params, and it sends nothing when application data is null.
 */
package com.obrito.plugin

class RbpTracker(private val sypi: PlugInCore) {

    /**
     * We have a separate tracking for triggering suppression letters.
     */
    fun postTracking(data: ApplicationResult) {
        data.applicationData?.let { rbp ->
            val request = sypi.newRequest("post_rbp_tracking")
            request.addParam("date", data.errorCode)
            request.addParam("transaction_id", data.transactionId)
            request.addParam("key_code", data.accountNumber)
            request.addParam("bureau_code", rbp.bureauCode)
            request.addParam("max_score", rbp.maxScore)
            request.addParam("min_score", rbp.minScore)
            request.addParam("reissue_date", data.email)
            request.addParam("rbp_codes", data.disclosures)
            request.addParam("credit_bureaus", data.offerList)
            request.addParam("model_indicator", data.title)
            request.addParam("fico_score", rbp.ficoScore)
            request.addParam("sp_code", data.message)
            request.addParam("decisionCode", data.referenceCode)
            sypi.sendRequest(request)
        }
    }

    fun postLetterSuppression(data: ApplicationResult) {
        val request = sypi.newRequest("post_rbp_letter_suppression")
        request.addParam("key_code", data.accountNumber)
        sypi.sendRequest(request)
    }

    fun postRbpData(data: ApplicationResult) {
        // postLetterSuppression has no null check of its own, so this guard keeps both calls tied
        // to the presence of application data.
        data.applicationData?.let {
            postLetterSuppression(data)
            postTracking(data)
        }
    }

}
