/*
 * Queueing log line that echoes the order details string given by the caller.
 */
package com.garnora.granifysdk

internal class TrackOrderQueueingLog(
        private val orderLogDetails: String
) : () -> String {
    override fun invoke(): String {
        return "Queueing: $orderLogDetails)"
    }
}
