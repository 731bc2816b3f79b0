/*
 * Returns a fixed completion log line for subscribeThreadDispatcherException.
 */
package com.garnora.granifysdk

internal class SubscribeThreadDispatcherCompletedLog(
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        return "Completed: subscribeThreadDispatcherException"
    }
}
