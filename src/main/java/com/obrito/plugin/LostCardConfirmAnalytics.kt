/*
 * Records analytics for the lost-or-stolen confirmation dialog about unrecognized transactions: a
 * screen view when the dialog is shown, and an event labelled tap confirm or tap cancel for each
 * button.
 */
package com.obrito.plugin

internal class LostCardConfirmAnalytics : MessageDialogFragment() {
    override fun trackPositive(analytics: MetricsTracker) {
        analytics.newEventWithLabels("lost or stolen card", "confirm selection - you do not recognize one or more transactions", "tap confirm").newEvent()
    }

    override fun trackNegative(analytics: MetricsTracker) {
        analytics.newEventWithLabels("lost or stolen card", "confirm selection - you do not recognize one or more transactions", "tap cancel").newEvent()
    }

    override fun trackShown(analytics: MetricsTracker) {
        analytics.newScreenView("lost or stolen card").newScreenView("confirm selection - you do not recognize one or more transactions").newEvent()
    }
}
