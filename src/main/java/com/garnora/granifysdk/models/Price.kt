/*
 * Holds a monetary amount with a currency defaulting to USD, throws on negative amounts during
 * construction, and serializes through a custom serializer. toString prints a dollar sign whatever
 * the currency.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.serializers.PriceSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlin.math.sign

@Serializable(with = PriceSerializer::class)
open class Price @JvmOverloads constructor(val amount: Double, val currency: Currency = Currency.USD) {
    init {
        validateAmountSign(amount)
    }

    override fun toString() = "$${amount} ${currency.description}"

    /**
     * Logs the current call stack at error level before throwing, so the negative value's caller
     * can be traced.
     */
    private fun validateAmountSign(amount: Double) {
        if (!isAmountNegative(amount)) return
        // Verify it was not an intention to pass negatives
        val errMessage = Thread.currentThread().stackTrace.joinToString(
            prefix = "Price initializer received negative value. Stack:\n",
            separator = "\n\t"
        )
        Logger.write(errMessage, Level.ERROR)
        throw IllegalArgumentException("Amount=$amount is negative")
    }

    /**
     * -0.01 gives sign -1.0 and is rejected, while -0.0 and NaN pass.
     */
    private fun isAmountNegative(amount: Double): Boolean {
        // signum => "-1" -> negative, "0" -> zero, "1" -> positive
        return amount.sign == -1.0
    }

    companion object {
    }
}
