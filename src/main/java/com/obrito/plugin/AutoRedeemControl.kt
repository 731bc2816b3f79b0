/*
 * Drives the auto-redeem rewards enrollment card. The primary button goes back, and the secondary
 * one shows loading and starts an asynchronous enrollment. The controller's result returns through
 * `onSuccess` or `onFailure`. Both hide loading, then open the success screen or show the error
 * message. Tracking calls accompany the view and each button.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

/**
 * The tracker and handler defaults are built from `sypi`; passing other instances replaces them.
 */
internal class AutoRedeemControl(
    private val sypi: PlugInCore,
    private val tracker: RewardsEnrollmentAnalytics = RewardsEnrollmentAnalytics(sypi.analyticsService),
    private val handler: RedemptionPreferenceController = RedemptionPreferenceController(sypi)
) : ViewFactory2, CardBinder, RewardBaseView.Listener, RedemptionPreferenceController.RedemptionCallback {
    /**
     * Assigned only in `createView`; reading it earlier throws.
     */
    lateinit var view: AutoRewardRedeemCardView

    init {
        // Registering here, at construction, means every later `enrollAsync` result reaches this
        // control.
        handler.callback = this
    }

    override fun createView(context: Context): AutoRewardRedeemCardView {
        view = newView(context)
        view.applyStyle(ActivationCardStyle(sypi.styleService))
        view.listener = this
        tracker.trackView()
        return view
    }

    internal fun newView(context: Context): AutoRewardRedeemCardView {
        return AutoRewardRedeemCardView(context)
    }

    override fun bindView(toolbarControl: ToolbarController) {
        sypi.styleService.getRef("shopPoints", "autoEnrollConfirmation", "screenTitle")
            .bindToolbar(toolbarControl.getToolbar())
    }

    override fun onPrimaryClick(view: View) {
        sypi.screenController.goBack()
        tracker.trackCancel()
    }

    override fun onSecondaryClick(view: View) {
        // Loading is shown before the request starts and hidden again in both result callbacks.
        sypi.screenController.showLoading()
        handler.enrollAsync(true)
        tracker.trackEnroll()
    }

    override fun onSuccess(response: WalletApiResult) {
        sypi.screenController.hideLoading()
        sypi.screenController.showScreen(SuccessScreenPresenter(sypi))
    }

    override fun onFailure(response: WalletApiResult) {
        sypi.screenController.hideLoading()
        // The dialog shows the response's message, labelled "auto redeem rewards enrollment" for
        // analytics.
        MessageDialogs.showMessageWithAnalytics(
            sypi.analyticsService,
            "auto redeem rewards enrollment",
            response.message)
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    /** The card leaves the back stack once the enrollment shows: Done goes back to the summary. */
    override fun allowsBack(): Boolean = false

}
