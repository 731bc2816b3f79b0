/*
 * Sends two fixed rewards analytics records through the given tracker: a tap-done event for
 * auto-redeem unenrollment and a screen view for a cancelled redemption.
 */
package com.obrito.plugin

class RewardsAnalyticsTracker2(private val analyticsService: MetricsTracker) {
    fun trackAutoRedeemUnenrollment() {
        analyticsService.newEventWithLabels("rewards shop with points", "auto redeem rewards credit unenrollment", "tap done").send()
    }

    fun trackAutoRedeemCancelled() {
        analyticsService.newScreenView("auto rewards redemption cancelled").send()
    }

}
