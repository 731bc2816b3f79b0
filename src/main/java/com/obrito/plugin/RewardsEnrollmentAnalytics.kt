/*
 * Each call builds one analytics hit and sends it at once: a screen view for enrollment, or a tap
 * event for cancel or enroll. The two tap events share the same first two labels.
 */
package com.obrito.plugin

/**
 * The Click/Metric event helper for enrolling into the Auto Redeem reward program
 */
class RewardsEnrollmentAnalytics constructor(private val analyticsService: MetricsTracker) {


    fun trackView() {
        analyticsService
            .newScreenView("auto redeem rewards enrollment")
            .send()
    }

    fun trackCancel() {
        analyticsService
            .newEventWithLabels("rewards shop with points", "auto redeem rewards enrollment", "tap cancel")
            .send()

    }

    fun trackEnroll() {
        analyticsService
            .newEventWithLabels("rewards shop with points", "auto redeem rewards enrollment", "tap enroll")
            .send()

    }
}
