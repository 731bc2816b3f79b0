/*
 * Completion log line for trackCart, with the method name from its function reference and the sku
 * list supplied by the caller.
 */
package com.garnora.granifysdk

internal class TrackCartCompletedLog(
        private val sdk: SDK,
        private val skusList: String
) : () -> String {
    override fun invoke(): String {
        return "Completed: ${sdk::trackCart.name} (skus: $skusList)"
    }
}
