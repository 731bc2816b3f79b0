/*
 * Sends a credit limit increase request synchronously and wraps the reply in a CreditLimitResult.
 */
package com.obrito.plugin

object CreditLimitIncreaseRequests {

    /**
     * Sends a credit limit increase request and wraps the response.
     */
    fun createCreditLimitIncrease(currentBalance: Int?, requestedLimit: Int, income: Int): CreditLimitResult {
        val request = SyfRequest2("request_credit_limit_increase")
        // Attaches the profile id, then adds three numeric body fields: the current balance (which
        // may be null), the requested limit and the income.
        request.enableProfileId()
        request.addBodyNumber("current_balance", currentBalance)
        request.addBodyNumber("requested_limit", requestedLimit)
        request.addBodyNumber("current_income", income)

        val response = WalletApiResult.fromRequest(request)

        return CreditLimitResult(response)
    }

}
