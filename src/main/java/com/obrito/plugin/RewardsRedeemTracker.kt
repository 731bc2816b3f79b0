/*
 * Sends rewards-redemption metrics through the injected MetricsTracker: two tap events for the
 * redeem-confirm step and one confirmation screen view, each sent at once.
 */
package com.obrito.plugin

class RewardsRedeemTracker(private val service: MetricsTracker) {

    fun trackRedeemCancel() {
        service.newEventWithLabels("rewards shop with points", "redeem confirm", "tap cancel").send()
    }

    fun trackRedeemEnroll() {
        service.newEventWithLabels("rewards shop with points", "redeem confirm", "tap enroll").send()
    }

    fun trackRedeemConfirmation() {
        service.newScreenView("redeem rewards credit confirmation").send()
    }
}
