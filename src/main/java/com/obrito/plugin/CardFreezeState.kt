/*
 * Keeps one synchronized frozen flag per card; payment eligibility is its inverse, and
 * updateFreezeStatus also sends an analytics event carrying the new status.
 */
package com.obrito.plugin

internal class CardFreezeState(private val sypi: PlugInCore) {
    @get:Synchronized @set:Synchronized
    var frozen = false

    val isFreezeCardEnabled: Boolean
        get() = FeatureFlag.FreezeCard.isEnabled(sypi.styleService)

    fun isFrozen() = frozen

    /** A frozen card takes no payments (nor a wallet). */
    fun isEligibleForPayments() = !frozen

    fun setCustomerFrozen(status: Boolean?) {
        // Null and false both leave the card unfrozen.
        frozen = status == true
    }

    fun reset() {
        frozen = false
    }

    fun updateFreezeStatus(status: Boolean) {
        frozen = status
        sypi.pluginConfig.newEventWithLabels("account", "freeze status", status.toString()).newEvent()
    }
}
