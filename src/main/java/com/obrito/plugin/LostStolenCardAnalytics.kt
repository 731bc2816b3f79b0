/*
 * Sends the analytics screen view and button-tap events for the lost or stolen card contact-us
 * screen, using fixed category, screen and action labels.
 */
package com.obrito.plugin

class LostStolenCardAnalytics(val analytics: MetricsTracker) {

    fun trackLogoutTap() {
        analytics.newEventWithLabels("lost or stolen card", "lost or stolen card contact us", "tap logout").send()
    }

    fun trackContactUsView() {
        analytics.newScreenView("lost or stolen card contact us").send()
    }

    fun trackContactUsTap() {
        analytics.newEventWithLabels("lost or stolen card","lost or stolen card contact us" ,"tap contact us").send()
    }
}
