/*
 * Shows a reward description screen whose canDismiss and allowsBackNavigation both return false,
 * and whose toolbar icon is set to null. createView builds the view, styles it, makes this
 * presenter its listener and records an analytics event. It must run before anything reads the
 * lateinit view. The secondary button goes back when navigation history holds a previous screen
 * and otherwise pops to the account root; the primary button does nothing.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class CardholderPresenter constructor(
    val sypi: PlugInCore,
    val tracker: RewardsAnalyticsTracker2 = RewardsAnalyticsTracker2(sypi.analyticsService)
) : Dismissible,
    ToolbarListener,
    RewardBaseView.Listener,
    ViewFactory2 {
    private val styleAdapter = CancelEnrollmentSuccessContent(sypi.styleService)
    lateinit var view: RewardDescriptionView

    override fun createView(context: Context): RewardDescriptionView {
        view = buildView(context)

        // Apply the style to the view.
        view.applyRewardStyle(styleAdapter)

        view.listener = this
        tracker.trackAutoRedeemCancelled()
        return view
    }

    fun buildView(context: Context): RewardDescriptionView {
        return RewardDescriptionView(context)
    }

    override fun dismiss() {
        tracker.trackAutoRedeemUnenrollment()
    }

    override fun onPrimaryClick(view: View) {
    }

    override fun onSecondaryClick(view: View) {
        // A non-null previousScreen is treated as a screen to return to.
        val hasBackStack = sypi.navigationHistory.previousScreen
        if (hasBackStack != null) {
            sypi.navigator.goBack()
        } else {
            openAccountPage()
        }
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
    }

    override fun allowsBackNavigation(): Boolean {
        return false
    }

    fun openAccountPage() {
        sypi
            .navigator.navigate(
                OperationList.OperationListBuilder()
                    .addPopToRoot(NavigationTarget.ACCOUNT).build()
            )
    }

    override fun canDismiss(): Boolean = false
}
