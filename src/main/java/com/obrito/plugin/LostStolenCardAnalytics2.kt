/*
 * Wraps a MetricsTracker with one method per lost or stolen card interaction. Each method builds
 * and immediately sends a single hit. trackLostOrStolen sends a screen view; the others send
 * events in category "lost or stolen card" with a fixed action and label.
 */
package com.obrito.plugin

class LostStolenCardAnalytics2(private val analytics: MetricsTracker) {

    fun trackFreezeAccount() {
        analytics.newEventWithLabels("lost or stolen card", "freeze account", "tap").send()
    }

    /**
     * This method and trackReportRecognized share the action "report lost or stolen" and differ
     * only in their label.
     */
    fun trackReportNotRecognized() {
        analytics
                .newEventWithLabels(
                        "lost or stolen card",
                        "report lost or stolen",
                        "submit i dont recognize transactions")
                .send()
    }

    /**
     * This method and trackYesRecentTransactions share the action "recognize latest transactions"
     * and are told apart only by the labels "tap no" and "tap yes".
     */
    fun trackNoRecentTransactions() {
        analytics
                .newEventWithLabels(
                        "lost or stolen card", "recognize latest transactions", "tap no")
                .send()
    }

    fun trackLostOrStolen() {
        analytics.newScreenView("lost or stolen card").send()
    }

    fun trackReportRecognized() {
        analytics
                .newEventWithLabels(
                        "lost or stolen card",
                        "report lost or stolen",
                        "submit i do recognize transactions")
                .send()
    }

    fun trackYesRecentTransactions() {
        analytics
                .newEventWithLabels(
                        "lost or stolen card", "recognize latest transactions", "tap yes")
                .send()
    }

}
