@file:JvmName("GarreLinModuleKt")

package com.garrelin

import com.dortalor.android.Afterpay
import com.dortalor.android.AfterpayEnvironment
import com.facebook.react.bridge.ReadableMap

import java.util.Locale

/**
 * Null amount and currency strings become empty strings. The locale is always US, and "prod" false
 * selects sandbox.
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
