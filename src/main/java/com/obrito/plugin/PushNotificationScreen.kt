/*
 * Routes a push notification to a screen once the e-statement service reports a successful load.
 * Until then, createView shows an empty FrameLayout with the navigator hidden. An
 * ESTATEMENT_STATUS event then calls routeScriptValue, which restarts the navigator and shows the
 * chosen screen under NavigationTarget.ACCOUNT. routeToScreen returns this presenter while loading
 * is unfinished, or the chosen screen once it succeeds. screenForScript honours the payload's
 * script value only when its last four digits match the loaded account's; otherwise it falls back
 * to AccountPresenter.
 */
package com.obrito.plugin

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.dratara.sdk.pushnotification.GpPushNotification

/**
 * Clients may register to receive push messages.  This presenter is responsible for loading
 * the account and then displaying the screen specified in the push notification payload.
 */
class PushNotificationScreen(
        private val sypi: PlugInCore,
        private val pushNotification: GpPushNotification
) : ViewFactory2, CardBinder, EventListener {

    override fun createView(context: Context): View {
        // Hidden until routing succeeds, which calls onStart.
        sypi.getNavigator().onHide()
        return FrameLayout(context)
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun bindView(toolbarControl: ToolbarController) {
        toolbarControl.setNavigationIcon(null)
    }

    /**
     * Shares this instance's lock with routeToScreen, so an event-driven route and a direct route
     * cannot run at the same time.
     */
    @Synchronized
    fun routeScriptValue() {
        val navigator = sypi.getNavigator()

        if (sypi.getEStatementService().getLoadState() == LoadState.LOAD_SUCCEED) {
            navigator.onStart()
            val scriptValue = pushNotification.getScriptValue()
            val view = screenForScript(scriptValue)
            navigator.showModelAndContent(NavigationTarget.ACCOUNT, view)
        }
    }

    @Synchronized
    fun routeToScreen(): ViewFactory2 {
        var view: ViewFactory2 = this
        if (sypi.getEStatementService().getLoadState() == LoadState.LOAD_SUCCEED) {
            sypi.getNavigator().onStart()
            val scriptValue = pushNotification.getScriptValue()
            view = screenForScript(scriptValue)
        }

        return view
    }

    fun screenForScript(scriptValue: String): ViewFactory2 {

        if (isLastFourMatch()) {
            // For example, "activity" gives StatementsPage at index 0 when electronic statements
            // exist and ActivityPresenter otherwise. Any unlisted value drops through to
            // AccountPresenter.
            when (scriptValue) {
                "transaction_detail" ->
                    return ActivityDetailsPresenter(sypi, pushNotification.getExtra())
                "payment_detail" ->
                    return PaymentDetailsPresenter(sypi, pushNotification.getExtra())
                "activity" ->
                    return if (sypi.getEStatementService().hasElectronic())
                        StatementsPage(sypi, 0)
                    else
                        ActivityPresenter(sypi)
                "make_payment" ->
                    return ManageCardholdersResponsePresenter(sypi)
                else -> {
                }
            }
        }

        return AccountPresenter(sypi)
    }

    override fun onEvent2(event: EventListener.EventType2) {
        if (event === EventListener.EventType2.ESTATEMENT_STATUS) {
            routeScriptValue()
        }
    }

    fun isLastFourMatch(): Boolean {
        // Compared with ==, so two null values also count as a match.
        return pushNotification.getLastFour() == sypi.getLoadingState().getLast4()
    }

    init {
        // Passes itself to sypi.dispatchEvent at construction.
        sypi.dispatchEvent(this)
    }
}
