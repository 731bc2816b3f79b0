/*
 * Screen controller for cancelling automatic rewards redemption. createView logs the view and
 * builds a styled RedeemView that reports its button taps back here. The primary button closes the
 * flow. The secondary button resets navigation and starts an asynchronous unenroll through the
 * preference controller, whose callback is this control. onSuccess and onFailure then hide loading
 * and show the cardholder screen or the server message.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class RewardsRedeemControl(
    private val sypi: PlugInCore,
    private val tracker: RewardsAnalyticsTracker = RewardsAnalyticsTracker(sypi.analyticsService),
    private val handler: RedemptionPreferenceController = RedemptionPreferenceController(sypi)
) : ViewFactory2, CardBinder, RewardBaseView.Listener, RedemptionPreferenceController.RedemptionCallback {
    private val styles = CancelEnrollmentStyle(sypi.styleService)

    init {
        // Set at construction, before any tap can start a request, so enrollAsync results always
        // reach this control.
        handler.callback = this
    }

    override fun createView(context: Context): RedeemView {
        tracker.trackUnenrollment()

        val view = RedeemView(context)

        view.listener = this
        view.applyStyle(styles)
        return view
    }

    override fun isBackAllowed(): Boolean {
        return false
    }

    override fun bindView(toolbarControl: ToolbarController) {
        styles.screenTitle.bindToolbar(toolbarControl.getToolbar())
    }

    override fun onPrimaryClick(v: View) {
        sypi.getNavigator().closeFlow()
        tracker.trackCancelTap()
    }

    override fun onSecondaryClick(v: View) {
        // Navigation is reset before the request starts; false asks the controller to unenroll.
        sypi.getNavigator().reset()
        handler.enrollAsync(false)
        tracker.trackUnenrollTap()
    }

    override fun onSuccess(response: WalletApiResult) {
        // Both callbacks hide loading first; success shows the cancelled screen.
        sypi.getNavigator().hideLoading()
        sypi.getNavigator().navigate(CardholderPresenter(sypi))
    }

    override fun onFailure(response: WalletApiResult) {
        sypi.getNavigator().hideLoading()
        // On failure the server message is shown as a dialog.
        MessageDialogs.showMessageWithAnalytics(
            sypi.analyticsService,
            "auto redeem rewards unenrollment",
            response.getMessage()
        )
    }
}
