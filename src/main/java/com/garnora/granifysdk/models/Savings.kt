/*
 * Savings is a Price whose amount is clamped before reaching Price: zero or negative inputs become
 * 0.0, so -5.0 is stored as 0.0.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.SavingsSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SavingsSerializer::class)
class Savings(amount: Double, currency: Currency = Currency.USD) :
    Price(if (amount <= 0.0) 0.0 else amount, currency) {

    companion object {
    }
}
