/*
 * Each method builds one analytics item from MetricsTracker and sends it at once: a screen view, a
 * call tap or a logout tap.
 */
package com.obrito.plugin

/**
 * Analytics tracking for the card replacement success screen.
 */
class CardReplacementTracker(private val analyticsService: MetricsTracker) {

    fun trackCallTap(eventLabel: String) {
        // For example, the label "555" becomes "tap call 555".
        val label = String.format("tap call %s", eventLabel)
        analyticsService.newEventWithLabels(
            "lost or stolen card",
            "lost or stolen card replacement success contact us",
            label
        ).send()
    }

    fun trackReplacementSuccess() {
        analyticsService.newScreenView("lost or stolen card replacement success").send()
    }

    fun trackLogout() {
        analyticsService.newEventWithLabels(
            "lost or stolen card",
            "lost or stolen card replacement success logout",
            "tap"
        ).send()
    }
}
