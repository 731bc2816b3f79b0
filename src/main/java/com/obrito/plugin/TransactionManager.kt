/*
 * Hands out transaction loaders: one default loader for the account, and one cached loader per
 * billing cycle that is created on first request. reset and refresh reload the default first page,
 * clearCaches resets every loader and empties the cache, and getPaymentDates reads scheduled
 * payments from the default loader's current page.
 */
package com.obrito.plugin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransactionManager(private val sypi: PlugInCore)
{
    var dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

    private val transactionCache = HashMap<BillingCycle, TransactionsLoader>()
    val defaultTransactions = TransactionsLoader(sypi)

    fun reset()
    {
        defaultTransactions.loadFirstPageAsync()
    }

    val currentId: String?
        get() = defaultTransactions.message

    val defaultSummary: LoadState
        get() = defaultTransactions.state

    fun getTransactions(page: Int) = defaultTransactions.getPageTransactions(page)

    fun getRecentTransactions(count: Int) = defaultTransactions.getPageTransactions(count)

    fun getPaymentList(billingCycle: BillingCycle?) = getTransactionsFor(billingCycle)

    fun getUiLoadState() = defaultSummary

    fun refresh() = reset()

    @Synchronized
    fun clearCaches() {
        defaultTransactions.reset()
        for (entry in transactionCache.values) {
            entry.reset()
        }
        transactionCache.clear()
    }

    val isFilterByBillCycle: Boolean
        get() = sypi.styleService.features.getBoolean("filterByBillCycle", false)

    fun getTransactionsFor(billingCycle: BillingCycle?): TransactionsLoader {
        // A null or empty billing cycle always maps to the default loader, which is never put in
        // the cache.
        if (billingCycle == null || BillingCycle.hasNoValue(billingCycle)) return defaultTransactions
        val cached = transactionCache[billingCycle]
        if (cached != null) return cached
        val loader = TransactionsLoader(sypi, billingCycle)
        synchronized(this) {
            transactionCache[billingCycle] = loader
        }
        return loader
    }

    fun getPaymentDates(bankId: String): List<Date> {
        // With no current page loaded, an empty list is returned.
        val txns = defaultTransactions.currentPage?.getTransactions() ?: return emptyList()
        return txns.mapNotNull {
            // Keeps only non-canceled payments for the given bankId, and parses each scheduledDate
            // with dateFormat, which is MM/dd/yyyy unless replaced, so the month comes first.
            if (it.transactionType == Transaction.TransactionType.PAYMENT &&
                    it.transactionStatus != Transaction.TransactionStatus.CANCELED &&
                    it.bankId == bankId) dateFormat.parse(it.scheduledDate) else null
        }
    }
}
