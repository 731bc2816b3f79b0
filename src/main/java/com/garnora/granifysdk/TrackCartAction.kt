/*
 * Updates the shopper's cart inside the synced state and queues a cart mutation built from the SDK
 * state.
 */
package com.garnora.granifysdk

import com.garnora.granifysdk.models.Cart
import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.requests.matching.match.mutations.CartMutation
import com.garnora.granifysdk.state.State

import java.util.Date

internal class TrackCartAction(
        private val items: Map<Product, Int>,
        private val timestamp: Date,
        private val context: ActivatedSDKContext
) : (State.Accessor) -> Unit {
    override fun invoke(runSynced: State.Accessor) {
        val cartOwner = runSynced.shopper
        val previousCart = runSynced.shopper.cart
        // With no previous cart, a new cart is created from the items and timestamp; otherwise the
        // existing cart produces the updated one.
        val cart = previousCart?.updatedCart(items, timestamp) ?: Cart.create(items, timestamp)
        // The cart is assigned to the shopper before the mutation is queued.
        cartOwner.cart = cart
        context.matchRequestMutator.addMutation(CartMutation(context.state))
    }
}
