/*
 * Sorts transactions into three display groups by raw status and type; each group carries the key
 * of its section header.
 */
package com.obrito.plugin

interface TransactionStatusMapper {

    companion object TransactionStatusResolver {
        fun resolve(transaction: Transaction): TransactionStatus = with(transaction) {
            // Order matters here. A final status wins first. SCHEDULED, or PENDING with type
            // PAYMENT, maps to SCHEDULED. Anything else, such as a PENDING transaction that is not
            // a payment, becomes PROCESSING.
            when {
                transactionStatus.isFinal -> TransactionStatus.COMPLETED
                transactionStatus == Transaction.TransactionStatus.SCHEDULED || (transactionStatus == Transaction.TransactionStatus.PENDING && transactionType == Transaction.TransactionType.PAYMENT) -> TransactionStatus.SCHEDULED
                else -> TransactionStatus.PROCESSING
            }
        }
    }

    enum class TransactionStatus(
        val key: String
    ) : Marker {
        SCHEDULED("scheduledHeader"),
        PROCESSING("pendingHeader"),
        COMPLETED("postedHeader")
    }
}
