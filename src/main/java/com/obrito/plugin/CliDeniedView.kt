/*
 * Result screen for a declined credit limit request. It makes the header, message and secondary
 * message visible and styles them from the creditLimit/denied content entries. It fills the
 * account value from the result and passes the done tap to the control.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class CliDeniedView(context: Context, control: CreditLimitControl) :
    SypiCreditLimitResultView(context, control) {

    init {
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE
        tvSecMessage.visibility = View.VISIBLE
        // The done tap goes to control.onDoneTapped, which navigates to the account screen and
        // logs the tap.
        btnDone.setOnClickListener(View.OnClickListener { v: View? ->
            handleDoneClick(
                control,
                v
            )
        })
    }

    private fun handleDoneClick(control: CreditLimitControl, v: View?) {
        control.onDoneTapped()
    }

    fun styleDeniedViews(ss: ConfigManager2) {
        // Parent styling is applied before the denied-specific text bindings below.
        super.applyStyle(ss)
        ss.getRef("creditLimit", "denied", "header").bindText(tvHeader)
        ss.getRef("creditLimit", "denied", "message").bindText(tvMessage)
        ss.getRef("creditLimit", "denied", "description").bindText(tvSecMessage)
        ss.getRef("creditLimit", "denied", "doneButton").bindText(btnDone)
    }

    override fun bindData(ss: ConfigManager2, response: CreditLimitResult) {
        styleDeniedViews(ss)
        bindResponse(response)
    }

    fun bindResponse(response: CreditLimitResult) {
        accountInfoView.setValue(response.accountValue)
    }
}
