/*
 * Holds a serializable calendar snapshot: a reference date, a mutable selected date, an optional
 * due date, event dates, an optional style service and the transactions.
 */
package com.obrito.plugin

import java.io.Serializable
import java.util.Date

data class CalendarViewData(
        val referenceDate: Date,
        var currentSelectedDate: Date?,
        val dueDate: Date?,
        val events: List<Date>,
        var styleService: ConfigManager2?,
        var transactions: List<Transaction>) : Serializable {

    /**
     * Filtered again on every access, so it follows any reassignment of transactions.
     */
    val pendingTransactions get() = this.transactions.filter { it.transactionStatus == Transaction.TransactionStatus.PENDING }

}
