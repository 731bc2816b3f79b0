/*
 * Throttled handler that clears the shopper's cart by tracking an empty cart. The throttle is
 * measured from the cart's updatedAt using the 5000 ms default delay.
 */
package com.garnora.granifysdk.listeners.handlers

import com.garnora.granifysdk.SDK
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import java.util.Date

/**
 * This handler is responsible for clearing cart data after it has expired.
 */
internal class CartClearingForegroundedHandler(
    private val sdk: SDK,
    val processingDelayMilliseconds: Long = 5000L,
): ThrottledForegroundedHandler(processingDelayMilliseconds) {
    override fun processThrottled() {
        Logger.write({ "Processing lifecycle event: CartClearingForegroundedHandler" }, Level.DEBUG)
        // The null check and trackCart run inside one runSynced block on the state; with no cart,
        // lastUpdated is null, so this block runs and returns early.
        sdk.activatedSDKContext.state.runSynced {
            if (it.shopper.cart == null) {
                return@runSynced
            }

            sdk.trackCart(emptyMap())
        }
    }

    /**
     * Example: updatedAt 10:00:00.000 with a 5000 ms delay skips a call at 10:00:04 and clears the
     * cart at 10:00:06.
     */
    override fun lastUpdated(): Date? {
        return sdk.activatedSDKContext.state.runSynced { it.shopper.cart?.updatedAt }
    }
}
