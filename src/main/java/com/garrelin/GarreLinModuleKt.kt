/*
 * Holds the helpers shared by the module and both view managers. initializeSDK turns a JS
 * configuration map into an Afterpay.setConfiguration call. The extension functions convert
 * between bridge maps and the library's shipping models. JS shipping-option arrays become
 * ShippingOption lists, while addresses and options go back to JS as WritableMaps, with amounts as
 * plain decimal strings and ISO currency codes. The JvmName annotation fixes the name of the JVM
 * class that holds these top-level functions.
 */
@file:JvmName("GarreLinModuleKt")

package com.garrelin

import com.dortalor.android.Afterpay
import com.dortalor.android.AfterpayEnvironment
import com.dortalor.android.model.Money
import com.dortalor.android.model.ShippingAddress
import com.dortalor.android.model.ShippingOption
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/**
 * Missing string keys become empty strings. The locale is always US, and prod selects PRODUCTION
 * when true and SANDBOX otherwise.
 */
fun initializeSDK(conf: ReadableMap) {
    val minimumAmount = conf.getString("minimumAmount").orEmpty()
    val maximumAmount = conf.getString("maximumAmount").orEmpty()
    val currencyCode = conf.getString("currencyCode").orEmpty()
    val prod = conf.getBoolean("prod")
    Afterpay.setConfiguration(
        minimumAmount,
        maximumAmount,
        currencyCode,
        Locale.US, if (prod) AfterpayEnvironment.PRODUCTION else AfterpayEnvironment.SANDBOX
    )
}

/**
 * Options from JS as [{id, name, description, shippingAmount, orderAmount}], each amount as
 * {amount, currency}.
 */
fun ReadableArray.toShippingOptions(): List<ShippingOption> = (0 until size()).map { i ->
    val option = getMap(i)
    // Each missing string field becomes an empty string, but a missing amount map is not
    // defaulted.
    ShippingOption(
        option.getString("id").orEmpty(),
        option.getString("name").orEmpty(),
        option.getString("description").orEmpty(),
        option.getMap("shippingAmount").toMoney(),
        option.getMap("orderAmount").toMoney()
    )
}

/** The address fields, plus the id that setShippingOptions must answer with. */
fun ShippingAddress.toWritableMap(addressId: String): WritableMap = Arguments.createMap().apply {
    putString("name", name)
    putString("address1", address1)
    putString("suburb", suburb)
    putString("state", state)
    putString("postcode", postcode)
    putString("countryCode", countryCode)
    putString("id", addressId)
}

fun ShippingOption.toWritableMap(): WritableMap = Arguments.createMap().apply {
    putString("id", identifier)
    putString("name", name)
    putString("description", description)
    putMap("shippingAmount", shippingAmount.toWritableMap())
    putMap("orderAmount", orderAmount.toWritableMap())
}

/**
 * For example, {amount: "5.00", currency: "USD"} becomes Money(5.00, USD). A missing or malformed
 * value makes BigDecimal or Currency.getInstance throw.
 */
private fun ReadableMap.toMoney() = Money(BigDecimal(getString("amount")), Currency.getInstance(getString("currency")))

private fun Money.toWritableMap(): WritableMap = Arguments.createMap().apply {
    // toPlainString avoids exponent notation, so an amount stored as 1E+3 is sent as "1000".
    putString("amount", amount.toPlainString())
    putString("currency", currency.currencyCode)
}
