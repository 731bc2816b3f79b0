/*
 * A payment is allowed only when Google Wallet or Samsung Pay is enabled and the account status
 * permits payments.
 */
package com.obrito.plugin

object EligibilityChecker {

    @JvmStatic
    fun isEligibleForPayment(sypi: PlugInCore): Boolean {
        val isWalletSupported = GooglePayBridge.isGoogleWalletEnabled(sypi) || SamsungPayHelper.isFeatureEnabled(sypi)
        return (isWalletSupported && sypi.accountStatus.isEligibleForPayments())
    }

}
