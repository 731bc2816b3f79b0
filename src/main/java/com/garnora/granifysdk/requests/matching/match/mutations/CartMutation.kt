/*
 * Captures the shopper's cart once, at construction, and writes it into a match request as cart
 * contents and as item products in site state data.
 */
package com.garnora.granifysdk.requests.matching.match.mutations

import com.garnora.granifysdk.models.Cart
import com.garnora.granifysdk.models.CartItemInfo
import com.garnora.granifysdk.mutators.ModelMutation
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.state.State
import java.util.Date

internal class CartMutation(val state: State): ModelMutation<MatchRequestModel> {
	lateinit var cart: Cart
	init {
		state.runSynced {
			// Without a shopper cart, an empty one dated now is used.
			cart = it.shopper.cart ?: Cart.create(mapOf(), Date())
		}
	}

	override fun mutate(model: MatchRequestModel) {
		model.cartContents = cart
		model.withSiteStateData { ssd ->
			ssd.cartItemInfo = CartItemInfo(
				products = cart.items.map { cartModel -> cartModel.product }
			)
		}
	}
}
