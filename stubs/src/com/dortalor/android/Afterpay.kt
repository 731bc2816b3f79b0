// Stand-in for the pay-later checkout SDK (a payment service, not to be had here): keeps the
// configuration and the checkout handler, opens a plain checkout screen and reads its result.
package com.dortalor.android

import android.content.Context
import android.content.Intent
import com.dortalor.android.model.ShippingAddress
import com.dortalor.android.model.ShippingOption
import com.dortalor.android.model.ShippingOptionUpdateResult
import com.dortalor.android.model.ShippingOptionsResult
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

enum class AfterpayEnvironment { PRODUCTION, SANDBOX }

enum class CancellationStatus { USER_INITIATED, INVALID_CHECKOUT_URL, NO_CHECKOUT_HANDLER }

data class AfterpayCheckoutV2Options(val pickup: Boolean?, val buyNow: Boolean?, val shippingOptionRequired: Boolean?)

interface AfterpayCheckoutV2Handler {
    fun didCommenceCheckout(onTokenLoaded: (Result<String>) -> Unit)
    fun shippingAddressDidChange(address: ShippingAddress, onProvideShippingOptions: (ShippingOptionsResult) -> Unit)
    fun shippingOptionDidChange(shippingOption: ShippingOption, onProvideShippingOption: (ShippingOptionUpdateResult) -> Unit)
}

object Afterpay {
    internal class Configuration(
        val minimumAmount: BigDecimal, val maximumAmount: BigDecimal, val currency: Currency,
        val locale: Locale, val environment: AfterpayEnvironment
    )

    internal var configuration: Configuration? = null
    internal var checkoutV2Handler: AfterpayCheckoutV2Handler? = null
    internal const val EXTRA_TOKEN = "afterpay.token"
    internal const val EXTRA_CANCELLATION = "afterpay.cancellation"

    /** Throws on an amount that is not a number or a currency code that is not one. */
    fun setConfiguration(
        minimumAmount: String, maximumAmount: String, currencyCode: String, locale: Locale,
        environment: AfterpayEnvironment
    ) {
        configuration = Configuration(
            BigDecimal(minimumAmount), BigDecimal(maximumAmount), Currency.getInstance(currencyCode), locale, environment
        )
    }

    fun setCheckoutV2Handler(handler: AfterpayCheckoutV2Handler?) {
        checkoutV2Handler = handler
    }

    fun createCheckoutV2Intent(context: Context, options: AfterpayCheckoutV2Options): Intent =
        Intent(context, AfterpayCheckoutActivity::class.java)

    fun parseCheckoutSuccessResponse(intent: Intent): String? = intent.getStringExtra(EXTRA_TOKEN)

    fun parseCheckoutCancellationResponse(intent: Intent): CancellationStatus? =
        intent.getStringExtra(EXTRA_CANCELLATION)?.let { CancellationStatus.valueOf(it) }

    /** What the widgets show for a total: four instalments, or the range when the total is outside it. */
    internal fun breakdown(total: BigDecimal): String {
        val config = configuration ?: return ""
        val format = NumberFormat.getCurrencyInstance(config.locale).apply { currency = config.currency }
        if (total < config.minimumAmount || total > config.maximumAmount) {
            return "Afterpay available for orders between ${format.format(config.minimumAmount)} and ${format.format(config.maximumAmount)}"
        }
        return "or 4 payments of ${format.format(total.divide(BigDecimal(4), 2, RoundingMode.HALF_UP))} with Afterpay"
    }
}
