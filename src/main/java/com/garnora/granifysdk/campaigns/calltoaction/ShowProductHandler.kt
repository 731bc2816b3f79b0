/*
 * Subscribes on the main thread to show-product notifications carrying a ResultParams. Each one
 * navigates to that product, passing its id and optional sku, through the navigator current when
 * the notification arrives.
 */
package com.garnora.granifysdk.campaigns.calltoaction

import androidx.lifecycle.Observer
import com.garnora.granifysdk.helpers.ShowProductNotifier
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Navigator
import com.garnora.granifysdk.util.ThreadDispatcher

internal class ShowProductHandler(
    navigator: Navigator
) {
    /**
     * Replaced by CallToActionSubscriber.updateNavigator.
     */
    var navigator: Navigator = navigator

    /**
     * sku is nullable and is passed to navigateToProduct as is.
     */
    data class ResultParams(val productId: String, val sku: String?)

    init {
        ThreadDispatcher().runOnMain {
            ShowProductNotifier.subscribe(Observer<ResultParams> {
                Logger.write({ "<init> handling CTA" }, Level.INFO)
                // Use the current navigator, which may be replaced after construction
                this@ShowProductHandler.navigator.navigateToProduct(productId = it.productId, sku = it.sku)
            })
        }
    }
}
