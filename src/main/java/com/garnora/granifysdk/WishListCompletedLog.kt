/*
 * Completion log line for trackWishList, named through its function reference.
 */
package com.garnora.granifysdk

internal class WishListCompletedLog(
        private val sdk: SDK
) : () -> String {
    override fun invoke(): String {
        return "Completed: ${sdk::trackWishList.name}"
    }
}
