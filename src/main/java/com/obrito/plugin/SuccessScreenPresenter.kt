/*
 * Presents the auto-redeem success screen. createView builds an ActivationInfoView, styles it with
 * AutoEnrollSuccessStyle, registers itself as listener and records success. The secondary button
 * leaves the screen, and dismissing only records analytics.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class SuccessScreenPresenter @JvmOverloads constructor(private val sypi: PlugInCore, private val tracker: AutoRedeemAnalytics = AutoRedeemAnalytics(sypi.analyticsService)) : ViewFactory2, Dismissible, RewardBaseView.Listener {
    /**
     * Assigned in createView; reading it earlier throws.
     */
    lateinit var view: ActivationInfoView

    override fun createView(context: Context): ActivationInfoView {
        view = newView(context).apply {
            applyStyle(AutoEnrollSuccessStyle(sypi.styleService))
            listener = this@SuccessScreenPresenter
        }
        // The success event is sent after the view is styled and wired.
        tracker.trackAutoRedeemSuccess()
        return view
    }

    fun newView(context: Context): ActivationInfoView {
        return ActivationInfoView(context)
    }

    override fun dismiss() {
        // Dismissing only sends the done event and does not navigate.
        tracker.trackAutoRedeemDone()
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun onPrimaryClick(view: View) {
    }

    override fun onSecondaryClick(view: View) {
        // With an account loaded the navigator goes back; otherwise the stack is popped to the
        // account root.
        if (sypi.statementManager.account != null)
            sypi.navigator.goBack()
        else
            navigateToAccount()
    }

    private fun navigateToAccount() {
        val nav =
                OperationList.OperationListBuilder()
                        .addPopToRoot(NavigationTarget.ACCOUNT)
                        .build()
        sypi.navigator.navigate(nav)
    }
}
