/*
 * Shows the credit-limit ineligible result: bindData fills the header, message and done button
 * from configured content, then shows the account value from the response, and tapping done hands
 * control back to the CreditLimitControl.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class CreditLimitIneligibleView(context: Context, control: CreditLimitControl)
    : SypiCreditLimitResultView(context, control) {

    init {
        tvHeader.visibility = View.VISIBLE
        tvMessage.visibility = View.VISIBLE

        btnDone.setOnClickListener {
            control.onDoneTapped()
        }
    }

    fun bindTexts(contentManager: ConfigManager2)
    {
        super.applyStyle(contentManager)

        contentManager.getContent("creditLimit", "ineligible", "header").bindText(tvHeader)

        val content = contentManager.getContent("creditLimit", "ineligible", "message").value

        val phoneContent = contentManager.businessRules.findString("constants", "phoneNumber", "customerService")

        // The message is the configured text, then a space, then the customer service phone number
        // from the business rules.
        tvMessage.text = "$content $phoneContent"

        contentManager.getContent("creditLimit", "ineligible", "doneButton").bindText(btnDone)
    }

    override fun bindData(contentManager: ConfigManager2, response: CreditLimitResult) {
        bindTexts(contentManager)

        setAccountInfoValue(response)
    }

    fun setAccountInfoValue(response: CreditLimitResult) {
        accountInfoView.setValue(response.accountValue)
    }
}
