/*
 * Drives the transaction activity screen, keeping the current TransactionsLoader in activityState
 * and the live view in a weak reference. The constructor subscribes to session events and
 * EventBus, so loader notifications arrive in onEvent2 and BillingCycle filter choices arrive in
 * onEvent; both hop to the UI thread. refreshView is the central render step: it updates the
 * filter button, then renderState branches on the loader's LoadState. applyFilter swaps in the
 * loader for a billing cycle, with null meaning unfiltered, and re-renders. Analytics screen views
 * are chosen with the same branch tests the render uses.
 */
package com.obrito.plugin

import android.content.Context
import android.text.TextUtils
import android.view.View
import java.lang.ref.WeakReference

class ActivityPresenter(sypi: PlugInCore) : ViewFactory2, EventListener, EventBus.EventListener, CardBinder, TransactionsView.ActivityListener {

    private val session: PlugInCore
    private val transactionService: TransactionManager
    private val filtersEnabled: Boolean
    /**
     * All rendering and paging reads this loader; applyFilter replaces it for each filter change.
     */
    private var activityState: TransactionsLoader
    /**
     * Weak so a discarded view is not retained; starts empty, so callbacks arriving before
     * createView find no view and do nothing.
     */
    private var viewRef: WeakReference<TransactionsView> = WeakReference(null)

    init {
        session = sypi
        transactionService = sypi.transactionService
        activityState = transactionService.defaultTransactions
        filtersEnabled = transactionService.isFilterByBillCycle
        // Registration happens before any view exists, which is why every event handler checks
        // viewRef before touching the UI.
        sypi.dispatchEvent(this)
        EventBus.register(this)
    }

    /**
     * When there are more pages, the list is shown. Otherwise the page's message is shown, and an
     * empty one falls back to the empty state. The matching analytics screen is sent afterwards.
     */
    fun renderLoaded(view: TransactionsView) {
        val activitiesLoader = activityState
        if (activitiesLoader.hasMorePages()) {
            // A fresh adapter is built on each render and filled with every item the loader
            // currently holds.
            val adapter = createAdapter().apply {
                addItems(activitiesLoader.getItems())
            }
            view.setActivities(adapter, activitiesLoader.statement, activitiesLoader.count)
            view.showActivityList()
        } else {
            val message = activitiesLoader.message
            if (message.isEmpty()) {
                showEmptyState(view)
            } else {
                view.showMessage(message, activitiesLoader.statementLabel)
                // In this branch the message is non-empty, so this always passes true.
                view.setMessageVisibility(!TextUtils.isEmpty(message))
            }
        }
        // This repeats the hasMorePages and empty-message tests above, so the analytics screen
        // view matches what was rendered.
        showActivityStatus()
    }

    fun createAdapter(): TransactionListAdapter {
        @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
        val adapter: TransactionListAdapter = if (filtersEnabled) TransactionListAdapter() else FooterAdapter()
        adapter.styleService = session.styleService
        // The presenter receives the adapter's callbacks.
        adapter.setListener(this)
        return adapter
    }

    override fun createView(context: Context): TransactionsView {
        val view = viewRef.get()
        // Detaches the previous view, so only the newest view reports back to this presenter.
        view?.clearListener()

        return createActivityView(context).also { v ->
            v.setListener(this)
            v.applyStyling(session.styleService, filtersEnabled)
            // Rendering here may start the first page load when the loader is NOT_STARTED.
            refreshView(v)
            viewRef = WeakReference(v)
        }
    }

    fun createActivityView(context: Context): TransactionsView {
        return TransactionsView(context)
    }

    override fun bindView(toolbarControl: ToolbarController) {
        session.styleService.getRef("activity", "screenTitle").bindToolbar(toolbarControl.toolbar)
    }

    fun refreshView(view: TransactionsView) {
        updateFilterButton(view)
        renderState(view)
    }

    fun updateFilterButton(view: TransactionsView) {
        // The filter button is hidden when filtering is off or when there are no PDF statements to
        // choose from.
        var hide = !filtersEnabled
        if (!hide) {
            val statements = session.pdfStatementsService.statements
            hide = statements.isEmpty()
        }

        if (hide) {
            view.setFilterButtonVisibility(View.GONE)
            return
        }
        view.setFilterButtonVisibility(View.VISIBLE)
        val statement = activityState.statement
        // With no cycle selected the button offers to filter; with a cycle selected it offers to
        // clear, which matches the toggle in onFilterRequested.
        if (BillingCycle.CREATOR.hasNoValue(statement)) {
            view.setFilterButtonText()
        } else {
            view.setClearButtonText()
        }
        view.setFilterLabelText(activityState.statementLabel)
    }

    fun renderState(view: TransactionsView) {
        when (activityState.state) {
            LoadState.NOT_STARTED -> {
                // The first page is only ever started from here; the view shows loading until a
                // later refreshView renders the result, for example after an onEvent2 TRANSACTIONS
                // event.
                activityState.loadFirstPageAsync()
                view.showLoading()
            }
            LoadState.LOADING -> view.showLoading()
            // A failed load shares the empty-state path with an empty message.
            LoadState.LOAD_FAILED -> showEmptyState(view)
            LoadState.LOAD_SUCCEED -> renderLoaded(view)
        }
    }

    fun showEmptyState(view: TransactionsView) {
        view.showLoadingFailure()
        // The filter stays available after a failure while statements exist, so the user can still
        // pick another cycle.
        if (session.pdfStatementsService.statements.isEmpty()) {
            view.hideFilter()
        }
        showRetrieveFailure()
    }

    fun clearFilter() {
        session.analyticsService
                .newEventWithLabels("activity", "clear filter", "tap")
                .send()

        val view = viewRef.get()
        // With no filter, applyFilter falls back to the unfiltered loader.
        if (view != null) {
            view.setStickyHeaderVisibility(View.GONE)
            applyFilter(view)
        }
    }

    fun showActivityStatus() {
        val activitiesLoader = activityState
        if (activitiesLoader.hasMorePages()) {
            if (BillingCycle.CREATOR.hasNoValue(activitiesLoader.statement)) {
                session.analyticsService
                        .newScreenView("activity")
                        .send()
            } else {
                session.analyticsService
                        .newScreenView("activity filter")
                        .send()
            }
        } else {
            val message = activitiesLoader.message
            if (message.isEmpty()) {
                showRetrieveFailure()
            } else {
                showNoActivity(message)
            }
        }
    }

    fun showNoActivity(message: String): TrackingEvent {
        return session.analyticsService
                .newScreenView("no activity")
                .setDimension7(message).send()
    }

    fun showRetrieveFailure() {
        session.analyticsService
                .newScreenView("retrieve activity failure")
                .setDimension7(activityState.message).send()
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun onEndReached() {
        // Paging only happens while filters are enabled and the loader is not on its last page.
        // The view gets true here and false in showNextTransactions once the page arrives.
        if (!activityState.isLastPage() && filtersEnabled) {
            activityState.loadNextPageAsync()
            val view = viewRef.get()
            view?.refreshActivities(true)
        }
    }

    override fun onFilterRequested() {
        val billingCycle = activityState.statement
        // Acts as a toggle: when a cycle is already applied, the tap clears it instead of opening
        // the dialog.
        if (!BillingCycle.CREATOR.hasNoValue(billingCycle)) {
            clearFilter()
        } else {
            session.analyticsService
                    .newEventWithLabels("activity", "filter", "tap")
                    .send()

            val dates = session.pdfStatementsService.statements
            // The dialog opens only when statements exist; a BillingCycle then received in onEvent
            // applies the choice.
            if (dates.isNotEmpty()) {
                session.dataCleaner.showDialog(FilterPromptDialog.newInstance(activityState.statement,
                        dates), "activityFilter")
            }
        }
    }

    override fun onRetryRequested() {
        val view = viewRef.get()
        if (view != null) {
            // The current loader is reset, then the loader for the same statement is fetched again
            // through applyFilter.
            activityState.reset()
            applyFilter(view, activityState.statement)
        }
        session.analyticsService
                .newEventWithLabels("activity", "activity refresh", "tap")
                .send()
    }

    override fun onItemClick(transaction: Transaction) {
        // Payments and refunds open payment details, and every other type opens activity details.
        // Each path sends its own tap event first.
        if (transaction.transactionType == Transaction.TransactionType.PAYMENT || transaction.transactionType == Transaction.TransactionType.REFUND) {
            trackPaymentTransaction(transaction)
            val presenter = PaymentDetailsPresenter(session, transaction)
            session.navigator.showScreen(NavigationTarget.ACCOUNT, presenter)
        } else {
            trackPendingTransaction(transaction)
            val presenter = ActivityDetailsPresenter(session, transaction)
            session.navigator.showScreen(NavigationTarget.ACCOUNT, presenter)
        }
    }

    fun trackPendingTransaction(transaction: Transaction) {
        if (transaction.transactionStatus == Transaction.TransactionStatus.PENDING) {
            session.analyticsService
                    .newEventWithLabels("activity", "pending transaction", "tap")
                    .send()
        } else {
            session.analyticsService
                    .newEventWithLabels("activity", "processed transaction", "tap")
                    .send()
        }
    }

    fun trackPaymentTransaction(transaction: Transaction) {
        if (transaction.transactionType == Transaction.TransactionType.REFUND) {
            session.analyticsService
                    .newEventWithLabels("activity", "refund transaction", "tap")
                    .send()
        } else {
            if (transaction.transactionStatus == Transaction.TransactionStatus.PENDING) {
                session.analyticsService
                        .newEventWithLabels("activity", "pending payment", "tap")
                        .send()
            } else {
                session.analyticsService
                        .newEventWithLabels("activity", "processed payment", "tap")
                        .send()
            }
        }
    }

    override fun onEvent(event: Any, os: Array<Any>?) {
        if (event is BillingCycle) {
            // The event may arrive off the UI thread, so the work is posted there and dropped if
            // the view is gone by then.
            session.runOnUiThread(Runnable {
                val view = viewRef.get() ?: return@Runnable

                view.setStickyHeaderVisibility(View.GONE)
                applyFilter(view, event)
            })
        }
    }

    fun applyFilter(view: TransactionsView, filter: BillingCycle? = null) {
        // The loader lookup and the assignment to activityState happen together under the
        // presenter's lock.
        val loader = synchronized(this) {
            transactionService.getTransactionsFor(filter).also { activityState = it }
        }
        // A loader that already succeeded is shown as is; any other loader is reset before
        // refreshView renders it.
        if (loader.state != LoadState.LOAD_SUCCEED) {
            activityState.reset()
        }
        refreshView(view)
    }

    override fun onEvent2(event: EventListener.EventType2) {
        session.runOnUiThread(Runnable {
            val view = viewRef.get() ?: return@Runnable
            // TRANSACTIONS re-renders the whole screen, while NEXT_TRANSACTIONS only appends to
            // the existing adapter.
            if (event == EventListener.EventType2.TRANSACTIONS) {
                refreshView(view)
            } else if (event == EventListener.EventType2.NEXT_TRANSACTIONS) {
                showNextTransactions(view)
            }
        })
    }

    fun showNextTransactions(view: TransactionsView) {
        view.refreshActivities(false)
        // Adds the loader's items to the adapter already attached to the view rather than building
        // a new one.
        view.activityAdapter.addItems(activityState.getItems())
    }
}
