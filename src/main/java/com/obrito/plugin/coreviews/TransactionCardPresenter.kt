/*
 * Connects a TransactionCardView to PlugInCore and keeps the card in step with the core's UI load
 * state. attachView must run first: it stores the view, makes this presenter the view's listener,
 * applies the style and passes itself to sypi.dispatchEvent. Later TRANSACTIONS or
 * ESTATEMENT_STATUS events call refresh, which shows a spinner, an error or the current
 * transactions. Taps on the paperless footer open eStatement enrollment when the flow controller
 * is enabled. Retry taps send an analytics event and reset the login state.
 */
package com.obrito.plugin.coreviews

import com.obrito.plugin.EStatementEnrollmentPresenter
import com.obrito.plugin.EventListener
import com.obrito.plugin.LoadState
import com.obrito.plugin.LoginController
import com.obrito.plugin.NavigationTarget
import com.obrito.plugin.PlugInCore

class TransactionCardPresenter(
        private val sypi: PlugInCore,
        private val style: TransactionCardView.Style,
        private val analytics: Analytics = object : Analytics {}
) : TransactionCardView.Listener, EventListener {

    // Assigned only in attachView; refresh reads it, so calling refresh before attachView throws
    // UninitializedPropertyAccessException.
    private lateinit var transactionCardView: TransactionCardView

    // Count passed to getTransactions each time the list is loaded.
    private val transactionLimit: Int = 3

    fun attachView(view: TransactionCardView) {
        this.transactionCardView = view
        this.transactionCardView.listener = this
        this.transactionCardView.bindStyle(style)
        sypi.dispatchEvent(this)
    }

    fun loadTransactions(view: TransactionCardView) {
        view.showTransactions(
                transactions = this.sypi.getUiController().getTransactions(transactionLimit),
                config = style.sharedState
        )
    }

    fun refresh() {
        // NOT_STARTED shares the spinner with LOADING, and every state other than LOAD_FAILED
        // falls through to loading the list.
        when (sypi.getUiController().getUiLoadState()) {
            LoadState.LOADING, LoadState.NOT_STARTED ->
                this.transactionCardView.showLoading()
            LoadState.LOAD_FAILED ->
                this.transactionCardView.showError()
            else ->
                loadTransactions(this.transactionCardView)
        }
    }

    //region eStatement Enrollment

    override fun onPaperlessClick() {
        // When the flow controller is disabled the tap does nothing: there is no navigation and no
        // screen tracking.
        if (!sypi.getFlowController().isEnabled()) {
            return
        }

        // Paperless Enroll

        val eStatementEnrollmentPresenter = EStatementEnrollmentPresenter(sypi)

        sypi.getNavigator().navigateTo(NavigationTarget.ACCOUNT, eStatementEnrollmentPresenter)

        analytics.trackScreen()
    }

    //endregion

    override fun onRetry() {
        sypi.getPluginConfig().buildEvent("lost or stolen card", "lost or stolen card activity refresh", "tap").send()
        // The retry only resets the login state; any reload comes later through onEvent2 and
        // refresh.
        LoginController.resetLoginState(sypi)
    }

    //region Event Listener

    override fun onEvent2(event: EventListener.EventType2) {
        when (event) {
            EventListener.EventType2.TRANSACTIONS,
            EventListener.EventType2.ESTATEMENT_STATUS -> refresh()
            else -> {}
        }
    }

    //endregion

    interface Analytics {
        fun trackScreen() {}
    }
}
