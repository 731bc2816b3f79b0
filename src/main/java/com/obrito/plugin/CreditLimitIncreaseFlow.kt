/*
 * Drives the credit limit increase screen. It keeps the entered annual income and desired limit in
 * whole units and creates the request view. The view is held only through a weak reference. submit
 * checks the inputs, then sends the request on a background thread. When the result returns, it
 * updates the account's available credit if the request was approved, and pushes the result screen
 * on the UI thread.
 */
package com.obrito.plugin

import android.content.Context
import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.model.Account
import java.lang.ref.WeakReference

class CreditLimitIncreaseFlow(private val sypi: PlugInCore) : ViewFactory2, CardBinder {

    private val accountService: AccountHolder = sypi.accountService
    /**
     * A weak reference, so this flow does not keep a discarded view alive; createView replaces it
     * each time.
     */
    private var viewRef = WeakReference<CreditLimitRequestView?>(null)
    var annualIncome: Int? = null
    var desiredLimit: Int? = null

    private fun trackIncreaseRequest() {
        sypi.pluginConfig.screen("credit limit increase request").withValue(getCreditLimit()).send()
    }

    /**
     * Integer division by 100 of the digits parsed from totalCreditLimit; a parsed value of 150000
     * gives 1500.
     */
    fun getCreditLimit() : Int {
        val creditLimitValue = sypi.accountService.accountCopy?.totalCreditLimit
        return ViewAccessibility.parseDigits(creditLimitValue) / 100
    }

    /**
     * The desired limit must be at least the current limit plus 50, and a null desired limit always
     * fails. Example: a limit of 1500 requires a desired limit of 1550 or more.
     */
    fun isValidIncrease() : Boolean {
        val limit = desiredLimit ?: return false
        return limit >= getCreditLimit() + 50
    }

    fun submit() {
        val account : Account? = accountService.accountCopy

        // All three values must be present and the increase must be valid; otherwise nothing is
        // sent.
        if (annualIncome != null && desiredLimit != null && account != null && isValidIncrease()) {
            trackSubmitTap()
            sypi.navigator.showLoading()
            sypi.postBackground { sendIncreaseRequest(account, this@CreditLimitIncreaseFlow) }
        }
        else {
            // Moves focus to each input field in turn and then clears it, so both fields gain
            // focus and annualIncome then loses it.
            viewRef.get()?.etDesiredLimit?.requestFocus()
            viewRef.get()?.etAnnualIncome?.requestFocus()
            viewRef.get()?.etAnnualIncome?.clearFocus()
        }
    }

    fun trackSubmitTap() {
        sypi.pluginConfig.event()
                .hitType(TrackingEvent.HitType.Event)
                .category("credit limit increase")
                .action("request increase")
                .label("tap")
                .send()
    }

    override fun createView(context: Context): CreditLimitRequestView {
        // detach the previous view
        viewRef.get()?.control = null

        trackIncreaseRequest()

        val view = buildView(context)
        view.bindCreditLimits(sypi)
        view.bindDesiredLimit(sypi.styleService, desiredLimit)
        view.bindAnnualIncome(sypi.styleService, annualIncome)

        viewRef = WeakReference(view)

        return view
    }

    fun buildView(context: Context): CreditLimitRequestView {
        return CreditLimitRequestView(context).apply {
            this.control = this@CreditLimitIncreaseFlow
        }
    }

    override fun bindView(toolbarControl: ToolbarController) {
        val title : String = sypi.styleService.getRef("creditLimit", "screenTitle").value
        toolbarControl.setTitle(title)
    }

    /**
     * Always false, so this screen never allows going back.
     */
    override fun canGoBack(): Boolean {
        return false
    }

    companion object {
        /**
         * Runs from postBackground. Whole-unit inputs are sent multiplied by 100; a desired limit
         * of 1550 is sent as 155000. A balance or limit that cannot be parsed counts as 0.
         */
        private fun sendIncreaseRequest(account: Account, flow: CreditLimitIncreaseFlow) {
            val balanceAmount = ViewAccessibility.stringToInt(account.currentBalance) ?: 0
            val response = CreditLimitIncreaseRequests
                .createCreditLimitIncrease(
                    balanceAmount,
                    flow.desiredLimit!! * 100,
                    flow.annualIncome!! * 100
                )

            response.previousLimit = ViewAccessibility.stringToInt(account.totalCreditLimit) ?: 0
            response.accountValue = flow.sypi.accountService.accountLast4

            if (ApprovalStatus.APPROVED == response.approvalStatus ||
                ApprovalStatus.PARTIALLY_APPROVED == response.approvalStatus)
            {
                // Available credit is updated only for approved or partially approved responses.
                flow.accountService.setAvailableCredit(response.approvedLimitInCents.toString(), response.availableCredit.toString())
            }

            // Delivery is posted to the UI thread because navigation and hiding the loading
            // indicator touch views.
            UiThreadUtil.post { deliverResponse(flow, response) }
        }

        private fun deliverResponse(
            flow: CreditLimitIncreaseFlow,
            response: CreditLimitResult
        ) {
            flow.sypi.navigator.push(CreditLimitControl(flow.sypi, response))
            flow.sypi.navigator.hideLoading()
        }
    }
}
