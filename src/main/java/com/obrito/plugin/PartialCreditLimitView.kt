/*
 * Shows the partially approved credit limit result, built on SypiCreditLimitResultView. The
 * constructor makes the card art, header, message and description visible, sends Done taps to
 * control.onDoneTapped and adds rows for the previous and new limits. bindData applies the base
 * style and the text refs under creditLimit first, then fills the account, previous limit and new
 * limit values from the response.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class PartialCreditLimitView(
    context: Context,
    control: CreditLimitControl
) : SypiCreditLimitResultView(context, control) {

    /**
     * Both rows are added to the base view in init; their labels and styles come from the
     * prevCreditLimit and newCreditLimit refs.
     */
    val prevLimitView = PairedTextView(context)
    val newLimitView = PairedTextView(context)

    init {
        imgCardArt.visibility = View.VISIBLE
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE
        tvDescription.visibility = View.VISIBLE

        btnDone.setOnClickListener { onDoneClicked(control, it) }

        addPairedView(prevLimitView)
        addPairedView(newLimitView)
    }

    private fun onDoneClicked(control: CreditLimitControl, view: View?) {
        control.onDoneTapped()
    }

    fun bindCreditLimits(ss: ConfigManager2) {
        super.applyStyle(ss)

        ss.getRef("creditLimit", "partiallyApproved", "header")
            .bindText(tvHeader)
        ss.getRef("creditLimit", "partiallyApproved", "message")
            .bindText(tvMessage)
        ss.getRef("creditLimit", "partiallyApproved", "description")
            .bindText(tvDescription)

        prevLimitView.applyStylesWithRef(ss, ss.getRef("creditLimit", "prevCreditLimit"))
        newLimitView.applyStylesWithRef(ss, ss.getRef("creditLimit", "newCreditLimit"))

        ss.getRef("creditLimit", "partiallyApproved", "doneButton")
            .bindText(btnDone)
    }

    /**
     * bindCreditLimits runs super.applyStyle and binds the label refs before bindResponseValues
     * writes the values from the response.
     */
    override fun bindData(ss: ConfigManager2, response: CreditLimitResult) {
        bindCreditLimits(ss)
        bindResponseValues(response)
    }

    fun bindResponseValues(response: CreditLimitResult) {
        accountInfoView.setValue(response.accountValue)
        prevLimitView.setValue(response.previousLimitFormatted)
        newLimitView.setValue(response.approvedLimitFormatted)
    }
}
