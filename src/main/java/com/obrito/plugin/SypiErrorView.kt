/*
 * Floating error card for customer-service failures. It embeds a PaymentErrorView as its content,
 * hides the secondary button, and fills the header, done button and embedded texts from content
 * under the error/customerService keys.
 */
package com.obrito.plugin

import android.content.Context

internal class SypiErrorView(context: Context) : FloatingCardView(context) {
    val customerServiceView: PaymentErrorView = PaymentErrorView(context)

    init {
        this.addContent(this.customerServiceView)
        this.setSecondaryVisible(false)
    }

    /**
     * Calls super first so the header icon and texts set here are applied after the base theming.
     */
    override fun applyTheme(ss: ConfigManager2) {
        super.applyTheme(ss)
        this.setHeaderIcon(R.drawable.sypi_ic_warning_big)
        val titleRef = ss.getContent("error", "customerService","title")
        this.setHeaderText(titleRef.value, titleRef.accessibilityLabel)
        val doneButtonRef = ss.getContent("error", "customerService", "doneButton")
        doneButtonRef.bindText(this.primaryButton)
        this.customerServiceView.applyStyles(ss)

        val descriptionRef = ss.getContent("error", "customerService", "description")
        descriptionRef.bindText(this.customerServiceView.message)
        ss.getContent("error", "customerService", "customerService").bindText(customerServiceView.customerService)
        ss.getContent("error", "customerService", "serviceHours").bindText(customerServiceView.csWorkHours)
        ss.getContent("error", "customerService", "contactButton").bindText(customerServiceView.csPhone)
    }

    override fun setListener(buttonListener: FloatingCardView.OnButtonClickListener?) {
        super.setListener(buttonListener)
        // Only a listener that also implements PaymentErrorView.Listener is passed to the embedded
        // view; a null or plain listener leaves the embedded view's earlier listener in place.
        if (buttonListener != null && buttonListener is PaymentErrorView.Listener) {
            val listener: PaymentErrorView.Listener = buttonListener
            this.customerServiceView.listener = listener
        }
    }
}
