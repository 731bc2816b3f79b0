// Stand-in for the pay-later SDK's checkout screen (a web checkout, not to be had here): loads the
// token through the app's handler, takes a shipping address and asks the handler for its shipping
// options, reports the option picked, and hands back the token on confirm or a cancellation on back.
package com.dortalor.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dortalor.android.model.ShippingAddress
import com.dortalor.android.model.ShippingOptionsSuccessResult

class AfterpayCheckoutActivity : Activity() {
    private var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = Afterpay.checkoutV2Handler ?: return cancel(CancellationStatus.NO_CHECKOUT_HANDLER)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val summary = TextView(this).also { page.addView(it) }
        val fields = listOf("name", "address1", "suburb", "state", "postcode", "countryCode")
            .map { field -> EditText(this).apply { hint = field }.also { page.addView(it) } }
        val options = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.addView(button("Use this address") {
            val values = fields.map { it.text.toString().ifEmpty { null } }
            val address = ShippingAddress(values[0], values[1], values[2], values[3], values[4], values[5])
            handler.shippingAddressDidChange(address) { result ->
                runOnUiThread {
                    options.removeAllViews()
                    (result as? ShippingOptionsSuccessResult)?.shippingOptions?.forEach { option ->
                        options.addView(button(option.name) { handler.shippingOptionDidChange(option) {} })
                    }
                }
            }
        })
        page.addView(options)
        page.addView(button("Confirm") {
            setResult(RESULT_OK, Intent().putExtra(Afterpay.EXTRA_TOKEN, token ?: return@button))
            finish()
        })
        setContentView(page)
        handler.didCommenceCheckout { result ->
            runOnUiThread {
                // The checkout page is addressed by its token: without one there is no page to open.
                val loaded = result.getOrNull()
                if (loaded.isNullOrBlank()) return@runOnUiThread cancel(CancellationStatus.INVALID_CHECKOUT_URL)
                token = loaded
                summary.text = "Afterpay checkout (${Afterpay.configuration?.environment}) $loaded"
            }
        }
    }

    override fun onBackPressed() = cancel(CancellationStatus.USER_INITIATED)

    private fun cancel(status: CancellationStatus) {
        setResult(RESULT_CANCELED, Intent().putExtra(Afterpay.EXTRA_CANCELLATION, status.name))
        finish()
    }

    private fun button(label: String, onClick: () -> Unit) =
        Button(this).apply { text = label; setOnClickListener { onClick() } }
}
