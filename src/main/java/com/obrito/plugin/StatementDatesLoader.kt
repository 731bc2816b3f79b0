/*
 * Fetches billing cycle statement dates. setCallback stores the callback and posts a blocking
 * statement_dates request to a background thread. handleResponse then parses the bill_cycles array
 * or reports the error. Both outcomes reach the callback on the UI thread.
 */
package com.obrito.plugin

import com.google.gson.JsonArray
import com.dratara.sdk.utility.JsonTool

/**
 * Loader of transaction statement dates
 */
class StatementDatesLoader(private val sypi: PlugInCore) {

    interface StatementDatesCallback {
        fun onStatementDates(statementDates: List<BillingCycle>)
        fun onStatementError(response: WalletApiResult)
    }

    /**
     * Must be set before any result is delivered; setCallback assigns it before posting the
     * request.
     */
    private lateinit var callback: StatementDatesCallback

    fun buildStatementDatesRequest(): SyfRequest2 {
        val request = sypi.newRequest("statement_dates")
        request.enableProfileId()

        return request
    }

    fun fetchStatementDates(response: WalletApiResult) {
        // Delivers the failed response to the callback on the UI thread.
        sypi.runOnUiThread(Runnable {
            callback.onStatementError(response)
        })
    }

    fun handleResponse(response: WalletApiResult) {

        if (isSuccessful(response)) {

            // A missing bill_cycles entry yields an empty array, so the callback receives an empty
            // list.
            val billingCyclesJson = JsonTool.getJsonArray(response.getRawJson(),
                    "bill_cycles", JsonArray())

            val statementDatesList: MutableList<BillingCycle> = arrayListOf()

            for (jsonElement in billingCyclesJson) {
                val billingCycleJsonObject = jsonElement.asJsonObject
                val billingCycle = BillingCycle(billingCycleJsonObject)
                statementDatesList.add(billingCycle)
            }
            notifyDatesLoaded(statementDatesList)
        } else {
            fetchStatementDates(response)
        }
    }

    fun setCallback(statementCallback: StatementDatesCallback) {
        callback = statementCallback
        // The request runs off the UI thread because blockAndGetSyfResponse waits for the
        // response.
        sypi.postBackground(Runnable {
            val response = buildStatementDatesRequest().blockAndGetSyfResponse()
            handleResponse(response)
        })
    }

    // response codes 200 through 300 count as success
    fun isSuccessful(res: WalletApiResult): Boolean {
        val code = res.codeAsInt
        // For example, 204 is handled as success, while 404 goes to onStatementError.
        return code in 200..300
    }

    fun notifyDatesLoaded(statementDatesList: List<BillingCycle>) {
        sypi.runOnUiThread(Runnable {
            callback.onStatementDates(statementDatesList)
        })
    }
}
