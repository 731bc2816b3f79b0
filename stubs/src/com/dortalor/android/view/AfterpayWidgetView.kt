// Stand-in for the pay-later checkout SDK's widgets (web views in the SDK, not to be had here): plain
// texts showing the instalments of the amount they are given, in the configured currency.
package com.dortalor.android.view

import android.content.Context
import android.net.Uri
import android.widget.TextView
import com.dortalor.android.Afterpay
import com.dortalor.android.model.Money
import java.math.BigDecimal

class AfterpayWidgetView(context: Context) : TextView(context) {
    fun init(
        totalCost: BigDecimal, onExternalLinkRequested: (Uri) -> Unit, onUpdate: (Money, String?) -> Unit,
        onError: (String) -> Unit, showLogo: Boolean
    ) {
        Afterpay.configuration ?: return onError("Afterpay is not configured")
        text = Afterpay.breakdown(totalCost)
    }
}

class AfterpayPriceBreakdown(context: Context) : TextView(context) {
    fun setTotalAmount(totalAmount: BigDecimal?) {
        text = totalAmount?.let { Afterpay.breakdown(it) } ?: ""
    }
}
