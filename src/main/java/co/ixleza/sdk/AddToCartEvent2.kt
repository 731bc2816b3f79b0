/*
 * Defines a non-blocking "add to cart" event whose only attribute is the item id.
 */
package co.ixleza.sdk

import java.util.HashMap

class AddToCartEvent2(private val itemId: String) : Event2 {
    override fun getAttributes(): HashMap<String, String> =
        hashMapOf(
            "item:id" to itemId
        )

    override fun name(): String = "add to cart"

    override fun isBlocking(): Boolean = false
}
