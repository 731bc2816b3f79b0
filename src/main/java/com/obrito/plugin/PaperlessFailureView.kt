/*
 * Shows a floating card for a failed paperless enrolment. It has a warning icon, a header, a close
 * button and a customer-service block, all filled from goPaperless content. The phone number text
 * comes from the shared error content instead.
 */
package com.obrito.plugin

import android.content.Context

internal class PaperlessFailureView(context: Context) : FloatingCardView(context) {

    /**
     * The error view is added as the card body when the view is built, and the secondary button is
     * hidden, so close is the only card button.
     */
    val customerServiceView: PaymentErrorView = PaymentErrorView(context).also {
        addContent(it)
        setSecondaryVisible(false)
    }

    override fun applyTheme(ss: ConfigManager2) {
        super.applyTheme(ss)

        setHeaderIcon(R.drawable.sypi_ic_warning_big)

        val header = ss.getContent("goPaperless", "failureIntermediateView", "errorHeader")
        setHeaderText(header.value, header.accessibilityLabel)
        ss.getContent("goPaperless", "failureIntermediateView", "closeButton")
            .bindText(primaryButton)

        val content = customerServiceView
        content.applyStyles(ss)
        ss.getContent("goPaperless", "failureIntermediateView", "errorBody")
            .bindText(content.message)
        ss.getContent("goPaperless", "failureIntermediateView", "customerServiceHeader")
            .bindText(content.customerService)
        ss.getContent("goPaperless", "failureIntermediateView", "customerServiceBody")
            .bindText(content.csWorkHours)
        val btnPhNum = ss.getContent("error", "customerService", "contactButton")
        btnPhNum.bindText(content.csPhone)
        // Underlines the phone number text so it reads as a tappable link.
        ConfigManager2.underlineText(content.csPhone, btnPhNum.value)
    }

    override fun setListener(listener: FloatingCardView.OnButtonClickListener?) {
        super.setListener(listener)
        // The listener is passed to the error view only when it also implements
        // PaymentErrorView.Listener; any other listener gets only the card buttons.
        if (listener is PaymentErrorView.Listener) {
            customerServiceView.listener = listener
        }
    }
}
