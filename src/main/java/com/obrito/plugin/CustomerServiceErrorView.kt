/*
 * Shows an error card with customer service contact details by embedding a PaymentErrorView as the
 * card's content and hiding the secondary button. applyTheme sets the header and fills the
 * message, label, hours, phone and button texts from ConfigManager2 content keys. setListener also
 * hands the listener to the embedded view when it handles customer service calls.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

class CustomerServiceErrorView(context: Context) : FloatingCardView(context) {
    val customerServiceView = PaymentErrorView(context)

    init {
        addContent(customerServiceView)
        setSecondaryVisible(false)
    }

    override fun applyTheme(ss: ConfigManager2) {
        super.applyTheme(ss)

        setHeaderIcon(R.drawable.sypi_ic_warning_big)

        ss.getContent("activateCard", "postLogin", "errorTitle").apply {
            setHeaderText(value, accessibilityLabel)
        }

        customerServiceView.applyStyles(ss)

        ss.getContent("activateCard", "postLogin", "errorSubtitle").bindText(customerServiceView.message)
        ss.getContent("payment", "internalServerError", "customerServiceLabel").bindText(customerServiceView.customerService)
        ss.getContent("payment", "internalServerError", "customerServiceHours").bindText(customerServiceView.csWorkHours)
        ss.getContent("payment", "internalServerError", "contactUs").bindText(customerServiceView.csPhone)
        // The OR keeps the phone text's existing paint flags and adds underlining.
        customerServiceView.csPhone.paintFlags = customerServiceView.csPhone.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        ss.getContent("activateCard", "postLogin", "resultButton").bindText(primaryButton)
    }

    override fun setListener(l: FloatingCardView.OnButtonClickListener?) {
        super.setListener(l)
        // A listener that only handles card buttons is not passed on, so the embedded view keeps
        // its current listener.
        if (l is PaymentErrorView.Listener) {
            customerServiceView.listener = l
        }
    }
}
