/*
 * Runs a redeem-confirmation screen. createView builds a RewardRedeemConfirmView bound to the refs
 * and pageId and listens to its buttons. The secondary button shows loading, tracks the tap and
 * posts the redemption through handler. handler reports back through the callback set in init:
 * onSuccess hides loading and navigates to RewardsRedeemPresenter, while onFailure hides loading
 * and shows the API message. The primary button closes the screen, and dismiss records a cancel.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

class StatementCreditPresenter(
    private val sypi: PlugInCore,
    private val pageId: Int,
    private val handler: RewardsRedeemPresenter2 = RewardsRedeemPresenter2(sypi),
    private val tracker: RewardsRedeemTracker = RewardsRedeemTracker(sypi.analyticsService)
) : ViewFactory2, Dismissible, CardBinder, RewardBaseView.Listener, RewardsRedeemPresenter2.RewardsRedeemCallback {

    private val styleHelper = RedeemConfirmationRefs(sypi.styleService)


    init {
        // Registers this presenter to receive onSuccess and onFailure for postRedeem.
        handler.callback = this
    }

    override fun createView(context: Context): RewardRedeemConfirmView {

        // Recorded each time a view is built.
        tracker.trackRedeemConfirmation()

        return RewardRedeemConfirmView(context).apply {
            bind(styleHelper, pageId)
            listener = this@StatementCreditPresenter
        }
    }

    override fun dismiss() {
        tracker.trackRedeemCancel()
    }

    override fun bindView(control: ToolbarController) {
        styleHelper.screenTitle.bindToolbar(control.getToolbar())
    }

    override fun onPrimaryClick(source: View) {
        sypi.navigator.closeScreen()
    }

    override fun onFailure(apiResponse: WalletApiResult) {
        sypi.navigator.hideLoading()
        MessageDialogs.showMessageWithAnalytics(sypi.analyticsService, "statement credit confirmation", apiResponse.message)
    }

    override fun onSecondaryClick(source: View) {
        sypi.navigator.showLoading()
        tracker.trackRedeemEnroll()
        // Loading is shown before the request, and both callbacks hide it.
        handler.postRedeem(pageId)
    }

    override fun onSuccess(data: WalletApiResult) {
        sypi.navigator.hideLoading()
        sypi.navigator.navigateTo(RewardsRedeemPresenter(sypi, pageId))
    }

    /** The confirmation leaves the back stack once the redemption shows: Done goes back to the summary. */
    override fun allowsBack(): Boolean {
        return false
    }
}
