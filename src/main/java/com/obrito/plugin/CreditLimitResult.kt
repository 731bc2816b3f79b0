/*
 * Wraps a credit-limit WalletApiResult and reads the decision status and amounts from its response
 * at construction; callers set previousLimit and accountValue afterward.
 */
package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool

class CreditLimitResult(
    private val syfResponse: WalletApiResult) {

    /**
     * Parsed once here; later calls to parseApprovalStatus read the same response again.
     */
    val approvalStatus = parseApprovalStatus()

    val approvedLimitInCents = JsonTool.getIntOrZero(syfResponse.response, "amount").toInt()
    /**
     * Whole dollars by integer division, e.g. 12345 cents gives 123.
     */
    val approvedLimitDollars get() = approvedLimitInCents / 100

    val availableCredit = JsonTool.getIntOrZero(syfResponse.response, "available_credit").toInt()

    var previousLimit = 0
    val previousLimitDollars get() = previousLimit / 100

    var accountValue: String = ""

    val approvedLimitFormatted: String
        get() = ViewAccessibility.formatCurrency(approvedLimitInCents)

    val previousLimitFormatted: String
        get() = ViewAccessibility.formatCurrency(previousLimit)

    val displayedMessage: String = syfResponse.displayedMessage

    fun parseApprovalStatus(): ApprovalStatus {
        val reason = JsonTool.getStringOrEmpty(syfResponse.response, "result")
        // Any other value, including a missing key, maps to NO_SERVICE.
        return when (reason) {
            "ineligible" -> ApprovalStatus.INELIGIBLE
            "pending" -> ApprovalStatus.PENDING
            "approved" -> ApprovalStatus.APPROVED
            "partial" -> ApprovalStatus.PARTIALLY_APPROVED
            "decline" -> ApprovalStatus.DECLINED
            else -> ApprovalStatus.NO_SERVICE
        }
    }
}
