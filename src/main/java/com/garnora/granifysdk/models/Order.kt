package com.garnora.granifysdk.models

import kotlinx.serialization.SerialName

data class Order @JvmOverloads constructor(
    val orderNumber: String,
    val lineItemsTotal: Price,
    val subtotal: Price,
    val totalTax: Price,
    val totalShipping: Price,
    val total: Price,
    val lineItems: HashMap<Product, Int>,
    val discountCodes: List<DiscountCode>,

    // Track payment status
    // Default to paid orders
    @SerialName("financialStatus")
    val financialStatus: String = defaultFinancialStatus,

    // Currency of the order
    // defaults to USD
    val currency: Currency = Currency.USD
) {
    /**
     * Sum of quantities, not of distinct products: two products with quantities 2 and 3 give 5,
     * and an empty map gives 0.
     */
    internal val itemCount
        get() = lineItems.values.sum()

    companion object {
        // The default financial status provided to granify
        const val defaultFinancialStatus = "paid"
    }
}
