/*
 * Reports a card as lost, and optionally as having fraudulent transactions. It builds a
 * "report_lost_stolen_execute" request with status "LOST" and sends it from
 * session.postBackground. The result is passed back to callback on the UI thread. callback is
 * lateinit, so it must be assigned before a response arrives, or reading it throws.
 */
package com.obrito.plugin

class LostStolenReporter(val session: PlugInCore) {
    lateinit var callback: ResponseCallback

    fun reportLostOrStolen(fraudulentTransaction: Boolean, paymentReferenceId: String) {
        session.postBackground {
            val request = buildReportRequest(fraudulentTransaction, paymentReferenceId)
            // This call blocks, which is why the whole sequence runs inside postBackground.
            val response = request.blockAndGetResponse()
            onReportResponse(response)
        }
    }

    private fun onReportResponse(response: WalletApiResult) {
        if (isSuccessful(response)) {
            notifySuccess(response)
        } else {
            notifyFailure(response)
        }
    }

    private fun buildReportRequest(fraudulentTransaction: Boolean, paymentReferenceId: String): SyfRequest2 {
        val requestType = "report_lost_stolen_execute"
        val request = session.createRequest(requestType)
        request.enableProfileId()
        request.addBodyBoolean("fraudulent_transactions", fraudulentTransaction)
        request.addBodyString("status", "LOST")
        request.addBodyString("payment_instrument_reference_id", paymentReferenceId)
        return request
    }

    private fun notifySuccess(response: WalletApiResult) = session.runOnUiThread {
        callback.onSuccess(response)
    }

    /**
     * The range is inclusive, so 200 through 300 count as success, including 300.
     */
    private fun isSuccessful(response: WalletApiResult) = response.statusCode in 200..300

    private fun notifyFailure(response: WalletApiResult) = session.runOnUiThread {
        callback.onFailure(response)
    }

    interface ResponseCallback {
        fun onFailure(response: WalletApiResult)
        fun onSuccess(response: WalletApiResult)
    }
}
