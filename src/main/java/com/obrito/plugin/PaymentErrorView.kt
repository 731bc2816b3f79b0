/*
 * Payment error panel inflated from a layout, holding a message, customer service text, working
 * hours and a tappable phone number with an icon. A tap on the phone number calls the listener's
 * onCallCustomerService when a listener is set; with none, the tap does nothing. applyStyles gives
 * the texts the on-surface colour and colours the icon and phone number with the primary colour.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View used to display an error during payment processing
 */
class PaymentErrorView(context: Context) : ConstraintLayout(context) {

    val message: TextView
    val customerService: TextView
    val csWorkHours: TextView
    val csPhone: TextView
    val csPhoneIcon: ImageView
    /**
     * Null means phone taps are ignored.
     */
    var listener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_error_view, this, true)

        message = findViewById<TextView>(R.id.payment_error_message)
        customerService = findViewById<TextView>(R.id.payment_error_cs)
        csWorkHours = findViewById<TextView>(R.id.payment_error_cs_work_hours)
        csPhone = findViewById<TextView>(R.id.payment_confirmation_cs_number)
        csPhoneIcon = findViewById<ImageView>(R.id.payment_error_cs_phone_icon)
        // Only the phone number text is clickable; the icon has no listener here.
        csPhone.setOnClickListener(OnClickListener { v: View? -> onCsPhoneClick(v) })
    }

    private fun onCsPhoneClick(v: View?) {
        if (listener != null) {
            listener!!.onCallCustomerService()
        }
    }

    fun applyStyles(styleService: ConfigManager2) {
        styleService.palette.also {
            it.applyOnSurfaceText(message)
            it.applyOnSurfaceText(customerService)
            it.applyOnSurfaceText(csWorkHours)
            // Icon tint uses the palette key primary, matching the phone number colour set on the
            // next line.
            it.applyImageTint(csPhoneIcon, "primary")
            csPhone.setTextColor(it.getPrimaryColor())
        }
    }

    interface Listener {
        fun onCallCustomerService()
    }
}
