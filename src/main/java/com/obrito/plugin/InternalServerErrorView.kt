/*
 * Shows a floating card for a failed request, with a warning header, a failure message and
 * customer service details below it. applyTheme reads every text from the config manager and binds
 * it to its view. setListener also passes the listener to the embedded customer service view when
 * it implements that view's listener interface.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

internal class InternalServerErrorView(context: Context) : FloatingCardView(context) {

    val customerServiceView = PaymentErrorView(context)

    init {
        addContent(customerServiceView)
        // Only the primary button is shown, and applyTheme sets its label.
        setSecondaryVisible(false)
    }

    override fun applyTheme(di: ConfigManager2) {
        super.applyTheme(di)
        setHeaderIcon(R.drawable.sypi_ic_warning_big)
        val title = di.getContent("userRegistration", "confirmation", "failureTitle")
        setHeaderText(title.value, title.accessibilityLabel)

        customerServiceView.applyStyles(di)
        val description = di.getContent("userRegistration", "confirmation", "failureDescription")
        description.bindText(customerServiceView.message)
        val label = di.getContent("payment", "internalServerError", "customerServiceLabel")
        label.bindText(customerServiceView.customerService)
        val hours = di.getContent("payment", "internalServerError", "customerServiceHours")
        hours.bindText(customerServiceView.csWorkHours)
        val phone = di.getContent("payment", "internalServerError", "contactUs")
        phone.bindText(customerServiceView.csPhone)
        // Or-ing keeps the phone text's existing paint flags and adds an underline.
        customerServiceView.csPhone.paintFlags = customerServiceView.csPhone.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val button = di.getContent("userRegistration", "confirmation", "button")
        button.bindText(primaryButton)
    }

    override fun setListener(listener: FloatingCardView.OnButtonClickListener?) {
        super.setListener(listener)
        if (listener is PaymentErrorView.Listener) {
            customerServiceView.listener = listener
        }
    }
}
