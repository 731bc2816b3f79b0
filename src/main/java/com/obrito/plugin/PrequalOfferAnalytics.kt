/*
 * Bottom sheet for prequalified offer details that reports a screen view when shown and a
 * close-tap event when dismissed.
 */
package com.obrito.plugin

class PrequalOfferAnalytics(
    private val analyticsService: MetricsTracker
) : OfferDetailsBottomSheet() {

    override fun trackView() {
        analyticsService.newScreenView("prequal offer details").newEvent()
    }

    override fun trackDismiss() {
        analyticsService.newEventWithLabels("apply", "apply prequal offer details", "tap close").newEvent()
    }

}
