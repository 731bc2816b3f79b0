/*
 * Subscribes on the main thread to add-to-cart notifications. For each one, inside
 * State.runSynced, it asks the current page's carter to add the current product. Nothing is added
 * when there is no page or carter.
 */
package com.garnora.granifysdk.campaigns.calltoaction

import com.garnora.granifysdk.helpers.AddToCartNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.state.State
import com.garnora.granifysdk.util.ThreadDispatcher

internal class AddToCartHandler(private val state: State) {

    init {
        ThreadDispatcher().runOnMain {
            AddToCartNotifier.subscribe {
                Logger.write({ "<init> handling CTA" }, Level.INFO)
                state.runSynced {
                    it.page?.carter?.addCurrentProductToCart()
                }
            }
        }
    }
}
