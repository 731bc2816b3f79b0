package com.obrito.plugin

interface TransactionStatusMapper {

    companion object TransactionStatusResolver {
        fun resolve(transaction: Transaction): TransactionStatus = with(transaction) {
            // Order matters: a terminal status wins first. A pending payment counts as scheduled,
            // and other pending types fall through to processing.
            when {
                status.isTerminal -> TransactionStatus.COMPLETED
                status == Transaction.Status.SCHEDULED || (status == Transaction.Status.PENDING && type == Transaction.TransactionType.PAYMENT) -> TransactionStatus.SCHEDULED
                else -> TransactionStatus.PROCESSING
            }
        }
    }

    /**
     * `key` names the section header text for each status.
     */
    enum class TransactionStatus(
        val key: String
    ) : SpannableViewMarker {
        SCHEDULED("scheduledHeader"),
        PROCESSING("pendingHeader"),
        COMPLETED("postedHeader")
    }
}
