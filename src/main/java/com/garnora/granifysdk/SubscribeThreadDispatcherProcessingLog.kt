/*
 * Returns a fixed processing log line for subscribeThreadDispatcherException.
 */
package com.garnora.granifysdk

internal class SubscribeThreadDispatcherProcessingLog(
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        return "Processing: subscribeThreadDispatcherException"
    }
}
