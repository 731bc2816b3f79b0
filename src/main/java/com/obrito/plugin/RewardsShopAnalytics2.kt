/*
 * Sends analytics for the rewards shop with points. Each method records one fixed, labelled tap
 * event under that category, except trackRewardsSummary, which records a screen view. The two link
 * methods also attach the given link to the event before sending it.
 */
package com.obrito.plugin

class RewardsShopAnalytics2(
    private val analyticsService: MetricsTracker
) {

    fun trackViewCardRewardsDetails() {
        analyticsService.newEventWithLabels(
            "rewards shop with points", "view card rewards details", "tap"
        ).newEvent()
    }

    fun trackEnrollAutoRedemption() {
        analyticsService.newEventWithLabels(
            "rewards shop with points", "enroll in automatic rewards redemption", "tap"
        ).newEvent()
    }

    fun trackRedeemCredit() {
        analyticsService.newEventWithLabels(
            "rewards shop with points", "redeem rewards credit", "tap"
        ).newEvent()
    }

    fun trackRewardsSummary() {
        analyticsService.newScreenView("rewards summary").newEvent()
    }

    fun trackUnenrollAutoRedemption() {
        analyticsService.newEventWithLabels(
            "rewards shop with points", "unenroll in auto rewards redemption", "tap"
        ).newEvent()
    }

    /**
     * withLink adds the given link to the event before newEvent sends it; the labels stay the same
     * fixed strings whatever the link is.
     */
    fun trackApplyToPurchaseLink(link: String) {
        analyticsService.newEventWithLabels(
            "rewards shop with points", "apply to a purchase website link", "tap"
        ).withLink(link).newEvent()
    }

    fun trackRewardsShopNow(link: String) {
        analyticsService.newEventWithLabels(
            "rewards shop with points", "rewards shop now", "tap"
        ).withLink(link).newEvent()
    }

}
