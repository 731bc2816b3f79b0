/*
 * Builds the three call-to-action handlers, which subscribe themselves when constructed.
 * updateNavigator swaps the navigator used by the cart and product handlers. The add-to-cart
 * handler keeps its State.
 */
package com.garnora.granifysdk.campaigns.calltoaction

import com.garnora.granifysdk.models.Navigator
import com.garnora.granifysdk.state.State

internal class CallToActionSubscriber(
    navigator: Navigator,
    state: State
) {
    private val showCartHandler = ShowCartHandler(navigator)
    private val showProductHandler = ShowProductHandler(navigator)
    private val addToCartHandler = AddToCartHandler(state)

    fun updateNavigator(navigator: Navigator) {
        showCartHandler.navigator = navigator
        showProductHandler.navigator = navigator
    }
}
