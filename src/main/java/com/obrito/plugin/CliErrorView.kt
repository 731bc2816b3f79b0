/*
 * Credit-limit result view for the no-service case: construction shows the header and message and
 * routes Done to the control, and bindData styles the texts from the creditLimit noService section
 * before it shows the account value.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class CliErrorView (
    context: Context,
    control: CreditLimitControl
) : SypiCreditLimitResultView(context, control) {

    init {
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE

        btnDone.setOnClickListener {
            control.onDoneTapped()
        }
    }

    fun bindStyle(ss: ConfigManager2) {
        super.applyStyle(ss)

        val header = ss.getRef("creditLimit", "noService", "header")
        header.bindText(tvHeader)

        val message = ss.getRef("creditLimit", "noService", "message")
        val phoneNumber = ss.businessRules.findString("constants", "phoneNumber", "customerService")
        // The message is the configured text, a space, and then the customer service number from
        // the business rules constants.
        tvMessage.text = message.value + " " + phoneNumber

        val done = ss.getRef("creditLimit", "noService", "doneButton")
        done.bindText(btnDone)
    }

    override fun bindData(ss: ConfigManager2, d: CreditLimitResult) {
        bindStyle(ss)
        bindAccountInfo(d)
    }

    fun bindAccountInfo(d: CreditLimitResult) {
        accountInfoView.setValue(d.accountValue)
    }
}
