// Stand-in for the pay-later checkout SDK's models (not to be had here): the address and shipping
// options a shopper picks at checkout, and the answers the app gives for them.
package com.dortalor.android.model

import java.math.BigDecimal
import java.util.Currency

data class Money(val amount: BigDecimal, val currency: Currency)

data class ShippingAddress(
    val name: String?, val address1: String?, val suburb: String?, val state: String?,
    val postcode: String?, val countryCode: String?
)

data class ShippingOption(
    val identifier: String, val name: String, val description: String, val shippingAmount: Money, val orderAmount: Money
)

sealed class ShippingOptionsResult

data class ShippingOptionsSuccessResult(val shippingOptions: List<ShippingOption>) : ShippingOptionsResult()

sealed class ShippingOptionUpdateResult
