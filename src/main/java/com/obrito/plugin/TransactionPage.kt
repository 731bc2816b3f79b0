/*
 * Turns a transactions JSON response into two lists: the plain transactions, and the display
 * items, where the TransactionStatus values themselves act as group headers. The init block reads
 * the message code and text, then fills both lists in one of two ways: in JSON order, or grouped
 * by status. Later pages are merged in by appendPage, which also moves the cursor and last-page
 * flag forward. Grouping happens only when the page is built.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.TransactionStatusMapper.TransactionStatus

/**
 * Contains a page of transactions, the list items built from them
 * (status headers when grouped), the paging cursor and the response message.
 */
class TransactionPage(src: JsonObject, grouped: Boolean) {
    /**
     * Status grouping is used only when no billing cycle is given; a missing rawJson is replaced
     * by an empty JsonObject.
     */
    constructor(response: WalletApiResult, cycle: BillingCycle?) : this(response.rawJson ?: JsonObject(), cycle == null) {
        extras = cycle
    }

    private val transactions = mutableListOf<Transaction>()
    private val items = mutableListOf<Marker>()
    var cursor = JsonTool.getStringOrEmpty(src, "transaction_cursor")
    var extras: BillingCycle? = null

    /**
     * An empty cursor marks this as the final page.
     */
    var isLast: Boolean = cursor.isEmpty()
    private val responseCode: String
    val message: String
    /**
     * Each item that is not a transaction is a header, so five transactions in two groups give
     * seven items and a headerCount of 2.
     */
    val headerCount: Int
        get() = items.size - transactions.size
    val transactionCount: Int
        get() = transactions.size

    init {
        val json = JsonTool.getJsonObject(src, "message")
        responseCode = JsonTool.getStringOrEmpty(json, "code")
        message = JsonTool.getStringOrEmpty(json, "message")
        if (grouped) parseGroupedTransactions(src) else parseTransactions(src)
    }

    fun isSuccess(): Boolean {
        // Only the exact code "200" counts as success.
        return "200" == responseCode
    }

    fun getItems(): List<Marker>{
        // Returns a copy, so callers cannot change this page's items.
        return items.toMutableList()
    }

    fun getTransactions(): List<Transaction>{
        return transactions.toList()
    }

    private fun parseTransactions(json: JsonObject) {
        JsonTool.getJsonArray(json, "transactions").forEach {
            val transaction = Transaction(it as JsonObject)
            transactions.add(transaction)
            items.add(transaction)
        }
    }

    /**
     * Transactions keep their JSON order, but items list the groups as scheduled, then processing,
     * then completed; JSON statuses [completed, scheduled] give items [SCHEDULED, t2, COMPLETED,
     * t1].
     */
    private fun parseGroupedTransactions(json: JsonObject) {
        val processing = mutableListOf<Transaction>()
        val scheduled = mutableListOf<Transaction>()
        val completed = mutableListOf<Transaction>()
        JsonTool.getJsonArray(json, "transactions").forEach {
            val transaction = Transaction(it as JsonObject)
            transactions.add(transaction)
            when (TransactionStatusMapper.resolve(transaction)) {
                TransactionStatus.PROCESSING -> processing.add(transaction)
                TransactionStatus.SCHEDULED -> scheduled.add(transaction)
                TransactionStatus.COMPLETED -> completed.add(transaction)
            }
        }
        addGroup(scheduled, TransactionStatus.SCHEDULED)
        addGroup(processing, TransactionStatus.PROCESSING)
        addGroup(completed, TransactionStatus.COMPLETED)
    }

    private fun addGroup(list: MutableList<Transaction>, status: TransactionStatus) {
        // An empty group adds no header.
        if (list.isNotEmpty()) {
            items.add(status)
            items.addAll(list)
        }
    }

    fun takeTransactions(limit: Int): List<Transaction> {
        // A limit at or above the size returns every transaction.
        return if (transactions.size < limit)
            transactions.toList()
        else
            transactions.subList(0, limit).toList()
    }

    /**
     * Appended transactions go into items flat, with no headers, even if this page was grouped;
     * the cursor and isLast come from the newer page.
     */
    @Synchronized
    fun appendPage(response: TransactionPage) {
        transactions.addAll(response.transactions)
        items.addAll(response.transactions)
        cursor = response.cursor
        isLast = response.isLast
    }
}
