package com.obrito.plugin

/**
 * This is an abstraction of analytics reporting for the auto redemption
 * subflow for Shop Points. It abstracts away the specifics of our analytics
 * reporting implementation from the usage.
 */
internal class AutoRedeemAnalytics(private val analyticsService: MetricsTracker) {

    /**
     * Track when the user taps the done button
     */
    fun trackAutoRedeemDone() {
        // Records the done tap as a labeled event, not a screen view.
        analyticsService.newEventWithLabels(
                "rewards shop with points",
                "auto redeem rewards credit enrollment",
                "tap done"
        ).newEvent()
    }

    /**
     * Track when the user completes the flow
     */
    fun trackAutoRedeemSuccess() {
        // Records a screen view, not a labeled event.
        analyticsService.newScreenView("auto redeem rewards credit enrollment success")
                .newEvent()
    }
}
