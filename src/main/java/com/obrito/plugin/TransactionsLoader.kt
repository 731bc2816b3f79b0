/*
 * Loads card_activity pages for one billing cycle in the background and keeps the result as
 * currentPage, along with a LoadState. loadFirstPageAsync replaces the page and dispatches
 * TRANSACTIONS. loadNextPageAsync sends the stored cursor and merges the new page into the current
 * one before dispatching NEXT_TRANSACTIONS. When statement is null, the first load adopts the
 * page's extras as the statement, so later requests filter by that cycle. state and currentPage
 * are written under the loader's lock, and every read accessor works from currentPage.
 */
package com.obrito.plugin

import com.obrito.plugin.EventListener.EventType2
import com.obrito.plugin.utility.SypiLog

class TransactionsLoader(
    private val sypi: PlugInCore,
    var statement: BillingCycle? = null
) {
    var state = LoadState.NOT_STARTED
        private set
    var currentPage: TransactionPage? = null
        private set
    val statementLabel: String
        get() = statement?.label ?: ""

    val transactions: List<Transaction>
        get() = currentPage?.getTransactions() ?: ArrayList()

    val count: Int
        get() = currentPage?.headerCount ?: 0

    val nextCursor: String
        get() = currentPage?.cursor ?: ""

    /** The page's message, e.g. why it holds no transactions. */
    val message: String
        get() = currentPage?.message ?: ""

    fun getItems(): List<Marker> = currentPage?.getItems() ?: emptyList()

    fun getPageTransactions(pageSize: Int): List<Transaction> {
        return currentPage?.takeTransactions(pageSize) ?: emptyList()
    }

    val currentStatement: BillingCycle
        get() = statement ?: sypi.eventTracker.getFirstValidStatement()

    fun hasMorePages(): Boolean {
        // This is true while the current page reports a positive transactionCount; having no page
        // counts as zero.
        return (currentPage?.transactionCount ?: 0) > 0
    }

    fun isLastPage(): Boolean {
        // With no page loaded this reports the last page, which keeps loadNextPageAsync idle until
        // the first page arrives.
        return currentPage?.isLast ?: true
    }

    @Synchronized
    fun reset() {
        state = LoadState.NOT_STARTED
        currentPage = null
    }

    fun loadFirstPageAsync() {
        sypi.postBackground { performRequest(buildRequest()) }
    }

    fun loadNextPageAsync() {
        // Nothing is requested once the last page is reached or while any load is running.
        if (isLastPage() || state == LoadState.LOADING) {
            return
        }
        synchronized(this) { state = LoadState.LOADING }
        sypi.postBackground {
            val request = buildRequest()
            // The cursor comes from the page held when the background task runs.
            request.addParam("transaction_cursor", nextCursor)
            appendPage(request)
        }
    }

    private fun buildRequest(): SyfRequest2 {
        return sypi.createRequest(
            "card_activity"
        ).apply {
            addGpsProfileId()
            addDeviceInfo()
            addParam(
                "filter_by_bill_cycle_enabled",
                sypi.uiController.isFilterByBillCycle
            )
            // Without a statement, the request leaves out bill_cycle.
            statement?.let {
                addParam("bill_cycle", it.value)
            }
        }
    }

    private fun performRequest(request: SyfRequest2) {
        // A first-page load is dropped while another load runs. Otherwise the old page is cleared
        // first, so readers see no stale data during the request.
        if (state == LoadState.LOADING) {
            return
        }
        synchronized(this) {
            state = LoadState.LOADING
            currentPage = null
        }
        // The state starts as failed, and only a page whose isSuccess is true moves it to
        // LOAD_SUCCEED. If anything throws, it is logged and the state stays LOAD_FAILED.
        var newState = LoadState.LOAD_FAILED
        var loadedPage: TransactionPage? = null
        try {
            val json = request.blockAndGetResponse()
            val cycle = BillingCycle.fromPreviousStatement(statement)
            loadedPage = TransactionPage(json, cycle)
            if (loadedPage.isSuccess()) newState = LoadState.LOAD_SUCCEED
        } catch (ex: Throwable) {
            SypiLog.logStackTrace(ex)
        }
        synchronized(this) {
            state = newState
            currentPage = loadedPage
            // This adopts the page's extras as the statement only when none was set, even if the
            // load failed.
            if (statement == null) statement = currentPage?.extras
        }
        sypi.dispatchEvent(EventType2.TRANSACTIONS)
    }

    private fun appendPage(request: SyfRequest2) {
        try {
            val json = request.blockAndGetResponse()
            val cycle = BillingCycle.fromPreviousStatement(statement)
            val loadedPage = TransactionPage(json, cycle)
            // A failed page, or one that throws, is dropped, and currentPage keeps its earlier
            // contents.
            if (loadedPage.isSuccess()) currentPage?.appendPage(loadedPage)
        } catch (ex: Throwable) {
            SypiLog.logStackTrace(ex)
        }
        // The state goes back to LOAD_SUCCEED even when the append failed, so another next-page
        // load can start.
        synchronized(this) { state = LoadState.LOAD_SUCCEED }
        sypi.dispatchEvent(EventType2.NEXT_TRANSACTIONS)
    }
}
