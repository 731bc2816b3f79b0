/*
 * Sends analytics for the auto-redeem rewards unenrollment screen: one screen view and two tap
 * events, each built on the injected MetricsTracker and sent at once.
 */
package com.obrito.plugin

class RewardsAnalyticsTracker(analyticsService: MetricsTracker) {
    private val analyticsService: MetricsTracker
    fun trackUnenrollment() {
        analyticsService.newScreenView("auto redeem rewards unenrollment").send()
    }

    fun trackCancelTap() {
        analyticsService
            .newEventWithLabels("rewards shop with points", "auto redeem rewards unenrollment", "tap cancel")
            .send()
    }

    fun trackUnenrollTap() {
        analyticsService
            .newEventWithLabels("rewards shop with points", "auto redeem rewards unenrollment", "tap unenroll")
            .send()
    }

    /**
     * Copies the constructor argument into the private field that all three tracking methods use.
     */
    init {
        this.analyticsService = analyticsService
    }
}
