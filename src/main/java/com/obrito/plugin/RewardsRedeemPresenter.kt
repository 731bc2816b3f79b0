/*
 * Presents the rewards redemption success screen. The style object is built once per presenter and
 * bound to every view created, together with the redeemed points. The secondary button leaves the
 * screen, and dismissing only records analytics.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class RewardsRedeemPresenter(private val sypi: PlugInCore, private val points: Int) :
        ViewFactory2,
        CardBinder,
        Dismissible,
        RewardBaseView.Listener {

    private val adapterHolder: PointsRedeemSuccessStyle

    init {
        // Built once here and reused by every createView call.
        adapterHolder = PointsRedeemSuccessStyle(sypi.styleService)
    }

    override fun createView(context: Context): RewardRedeemSuccessView {
        // Sent on each view creation, before the view is built.
        sypi.analyticsService
                .newScreenView("redeem rewards credit success")
                .send()

        return RewardRedeemSuccessView(context).apply{
            bindStyle(adapterHolder, points)
            listener = this@RewardsRedeemPresenter
        }
    }

    override fun hasToolbar(): Boolean { return false }

    override fun bindView(toolbarControl: ToolbarController) { toolbarControl.setNavigationIcon(null) }

    /**
     * Dismissing only sends the done tap event and performs no navigation.
     */
    override fun dismiss() { trackRedeemDone() }

    override fun onPrimaryClick(v: View) { /* no-op */ }

    override fun onSecondaryClick(v: View) {
        // With an account loaded the navigator simply goes back; otherwise the stack is popped to
        // the account root.
        if (sypi.statementManager.account != null)
            sypi.navigator.goBack()
        else
            navigateToAccount()
    }

    fun trackRedeemDone() {
        sypi.analyticsService.newEventWithLabels(
                         "rewards shop with points",
                        "redeem success done",
                        "tap").send()
    }

    private fun navigateToAccount() {
        val nav = OperationList.OperationListBuilder()
                .addPopToRoot(NavigationTarget.ACCOUNT)
                .build()
        sypi.navigator.navigate(nav)
    }
}
