/*
 * Completion log line for trackProduct, named through its function reference.
 */
package com.garnora.granifysdk

internal class TrackProductCompletedLog(
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        return "Completed: ${sdk::trackProduct.name}"
    }
}
