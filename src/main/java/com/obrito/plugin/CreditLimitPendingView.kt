/*
 * Result screen for a pending credit limit request. It shows the header and message, binds their
 * texts and the done button label from the "creditLimit"/"pending" config refs, and fills in the
 * account value from the result.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class CreditLimitPendingView(context: Context, control: CreditLimitControl) :
    SypiCreditLimitResultView(context, control) {

    init {
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE
        btnDone.setOnClickListener { control.onDoneTapped() }
    }

    fun bindFields(ss: ConfigManager2) {
        applyStyle(ss)

        val headerText = ss.getRef("creditLimit", "pending", "header")
        headerText.bindText(tvHeader)

        val messageText = ss.getRef("creditLimit", "pending", "message")
        messageText.bindText(tvMessage)

        val buttonText = ss.getRef("creditLimit", "pending", "doneButton")
        buttonText.bindText(btnDone)
    }

    /**
     * Style and texts are bound through bindFields before the account value is set from the
     * response.
     */
    override fun bindData(ss: ConfigManager2, response: CreditLimitResult) {
        bindFields(ss)
        bindAccountInfo(response)
    }

    fun bindAccountInfo(response: CreditLimitResult) {
        accountInfoView.setValue(response.accountValue)
    }

}
