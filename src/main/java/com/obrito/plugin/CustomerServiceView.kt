/*
 * Builds a floating card that shows customer-service contact details inside a PaymentErrorView and
 * hides the secondary button. applyStyle takes its texts, link colours and icon tint from a
 * LostStolenStyle2 theme. setListener also hands the listener to the inner view when it implements
 * PaymentErrorView.Listener, so the contact actions reach the same object as the card buttons.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Paint

class CustomerServiceView(context: Context) : FloatingCardView(context) {

    val customerServiceView: PaymentErrorView = PaymentErrorView(context)

    init {
        addContent(customerServiceView)
        setSecondaryVisible(false)
    }

    fun applyStyle(theme: LostStolenStyle2) {
        applyTheme(theme.styleService)
        setHeaderIcon(R.drawable.sypi_ic_success_big)
        setHeaderText(theme.title.value, theme.title.accessibilityLabel)
        theme.logoutButton.applyOutlineStyle(primaryButton)
        theme.description.applyLinkStyle(customerServiceView.message)
        theme.customerService.applyLinkStyle(customerServiceView.customerService)
        theme.hours.applyLinkStyle(customerServiceView.csWorkHours)
        theme.contactButton.applyTextColor(customerServiceView.csPhone)
        // This runs after applyTextColor, so the phone text ends up in the link colour.
        customerServiceView.csPhone.setTextColor(theme.styleService.styles.getLinkColor())
        theme.footer.applyDefaultStyle(footerText)
        footerText.alpha = 0.6f
        theme.palette.applyImageTint(customerServiceView.csPhoneIcon, "link")
        // setPaintFlags replaces the phone text's paint flags with the underline flag alone.
        customerServiceView.csPhone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
    }

    override fun setListener(listener: FloatingCardView.OnButtonClickListener?) {
        super.setListener(listener)
        if (listener != null && listener is PaymentErrorView.Listener) {
            customerServiceView.listener = listener
        }
    }
}
