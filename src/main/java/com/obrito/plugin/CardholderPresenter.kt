package com.obrito.plugin

import android.content.Context
import android.view.View

internal class CardholderPresenter constructor(
    val sypi: AppContext,
    val tracker: Tracker = Tracker(sypi.analyticsService)
) : Dismissible,
    ToolbarListener,
    RewardBaseView.Listener,
    ViewController {
    private val styleAdapter = StyleHelper(sypi.styleService)
    lateinit var view: CardholderView

    override fun createView(context: Context): CardholderView {
        view = buildView(context)

        // Apply the style to the view.
        view.applyRewardStyle(styleAdapter)

        view.setListener(this)
        tracker.trackAutoRedeemCancelled()
        return view
    }

    fun buildView(context: Context): CardholderView {
        return CardholderView(context)
    }

    override fun dismiss() {
        tracker.trackAutoRedeemUnenrollment()
    }

    override fun onPrimaryClick(view: View) {
    }

    override fun onSecondaryClick(view: View) {
        // With a previous screen this goes back, and otherwise it falls through to the account
        // page.
        val hasBackStack = sypi.navigationHistory.previousScreen
        if (hasBackStack != null) {
            sypi.navigator.goBack()
        } else {
            openAccountPage()
        }
    }

    override fun bindView(toolbarControl: ToolbarControl) {
        // No navigation icon is set, which matches allowsBackNavigation returning false.
        toolbarControl.applyNavigationIcon(null)
    }

    override fun allowsBackNavigation(): Boolean {
        return false
    }

    /**
     * This pops the stack down to the ACCOUNT root rather than pushing a new screen.
     */
    fun openAccountPage() {
        sypi
            .navigator.navigate(
                NavigationEvent.NavigationEventBuilder()
                    .addPopToRoot(NavigationTarget.ACCOUNT).build()
            )
    }
}
