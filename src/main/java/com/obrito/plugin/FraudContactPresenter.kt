/*
 * Shows a fraud contact screen. createView logs the view and builds a styled ErrorHeaderView that
 * reports clicks back to this presenter. A primary click logs the tap and ends the session. A
 * secondary click logs the tap and dials the fraud phone number read from the business rules.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View

internal class FraudContactPresenter(
    private val sdk: PlugInCore,
    private val tracker: LostStolenCardAnalytics = LostStolenCardAnalytics(sdk.pluginConfig)
) : ViewFactory2, RewardBaseView.Listener, CardBinder, ToolbarListener {

    override fun createView(context: Context): View {
        tracker.trackContactUsView()
        // Inside apply the receiver is the view, so the qualified this is needed to set the
        // presenter as the listener.
        return buildErrorHeader(context).apply { listener = this@FraudContactPresenter }
    }

    fun buildErrorHeader(context: Context) = ErrorHeaderView(context).apply {
        applyStyle(LostStolenStyle(sdk.networkClient))
    }

    override fun onPrimaryClick(view: View) {
        tracker.trackLogoutTap()
        sdk.terminateSession()
    }

    override fun onSecondaryClick(view: View) {
        tracker.trackContactUsTap()
        val businessRules = sdk.networkClient.businessRules
        val phoneNumber = businessRules.getString("constants", "phoneNumber", "fraud")
        ViewAccessibility.dialPhone(phoneNumber)
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.applyNavigationIcon(null)
    }

    override fun canDismiss(): Boolean = true

    override fun onDismiss3() = Unit

    override fun isFullScreen(): Boolean = false
}
