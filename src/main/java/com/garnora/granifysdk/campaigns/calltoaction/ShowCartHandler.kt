/*
 * Subscribes on the main thread to show-cart notifications. Each one navigates to the cart through
 * whichever navigator is set at that moment.
 */
package com.garnora.granifysdk.campaigns.calltoaction

import com.garnora.granifysdk.helpers.ShowCartNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Navigator
import com.garnora.granifysdk.util.ThreadDispatcher

internal class ShowCartHandler(
    navigator: Navigator
) {
    /**
     * Mutable so that CallToActionSubscriber.updateNavigator can point later notifications at a
     * new navigator.
     */
    var navigator: Navigator = navigator

    init {
        ThreadDispatcher().runOnMain {
            ShowCartNotifier.subscribe {
                Logger.write({ "<init> handling CTA" }, Level.INFO)
                // Use the current navigator, which may be replaced after construction
                this@ShowCartHandler.navigator.navigateToCart()
            }
        }
    }
}
