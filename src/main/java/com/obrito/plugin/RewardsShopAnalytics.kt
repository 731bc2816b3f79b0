/*
 * Sends rewards-shop analytics events under one category: the auto-redeem enrollment status,
 * labelled "true" or "false" from the boolean, and taps that view or refresh the rewards balance.
 */
package com.obrito.plugin

internal class RewardsShopAnalytics(private val analyticsService: MetricsTracker) {

    fun trackAutoRedeemEnrollment(enrolled: Boolean) {
        analyticsService.newEventWithLabels("rewards shop with points","auto redeem enrollment status", enrolled.toString()).send()
    }

    fun trackViewRewardsBalance() {
        analyticsService.newEventWithLabels("rewards shop with points","view rewards balance","tap").send()
    }

    fun trackRefreshRewardsBalance() {
        analyticsService.newEventWithLabels("rewards shop with points","refresh rewards balance","tap").send()
    }

}
