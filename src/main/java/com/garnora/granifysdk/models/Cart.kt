package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.CartedProductSerializer

import java.util.Date

import kotlin.math.max

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Cart. Only the items are serialized.
 */
@Serializable
data class Cart(val items: List<
        @Serializable(with = CartedProductSerializer::class) CartedProduct>,
                @Transient val updatedAt: Date = Date(),
                @Transient val addToCartCount: Map<String, Int> = mapOf()) {

    // This applies the changes to the cart so that the add counts are calculated based on the
    // previous state of the cart
    fun updatedCart(items: Map<Product, Int>, timestamp: Date) : Cart {
        // This cart's totals are the baseline, so each item's addCount is only the growth since
        // this cart.
        return Cart.create(items, timestamp, addToCartCount)
    }

    companion object {

        /**
         * Creates a cart whose items carry the add to cart counts relative to the previous state of the cart.
         */
        fun create(items: Map<Product, Int>, timestamp: Date, existingAddCounts: Map<String, Int> = mapOf()) : Cart {
            // Note: The add to cart count is aggregated by SKU
            // E.g.: {"sku": qty} aggregated per sku
            val currentAddToCartCount = getCurrentAddToCartCounts(items)

            // For example, previous {"A": 2} with a current total of 3 for A gives 1, and a
            // current total of 1 gives 0, because negatives are clamped.
            val adjustedAddToCartCount = subtractPreviousAddToCartCounts(currentAddToCartCount, existingAddCounts)

            val cartItems = items.map {
                // Products sharing a SKU each receive the same SKU-wide count.
                CartedProduct(it.key, quantity = it.value, addToCartCount = adjustedAddToCartCount[it.key.sku] ?: 0)
            }
            // Unsubtracted totals are stored so that the next update compares against full
            // quantities, not deltas.
            return Cart(cartItems, timestamp, currentAddToCartCount)
        }

        /**
         * You can have multiple products with the same SKU inside your cart. For that reason, we need to sum
         * the quantity based on the SKU and not based on the Product.
         *
         * Format: {"sku": qty} aggregated per sku
         */
        private fun getCurrentAddToCartCounts(cartItems: Map<Product, Int>) : Map<String, Int> {
            // For example, two products with SKU "A" and quantities 1 and 2 give {"A": 3}. An
            // empty cart gives an empty map.
            return cartItems.toList().fold(mapOf()) { currentCounts: Map<String, Int>, (product, count): Pair<Product, Int> ->
                val sku = product.sku
                val currentCount = (currentCounts[sku] ?: 0)
                currentCounts + (sku to (currentCount + count))
            }
        }

        /**
         * Subtract previous add to cart counts per SKU from current add to cart counts, never going below zero
         */
        private fun subtractPreviousAddToCartCounts(currentAddToCartCount: Map<String, Int>, previousAddToCartCount : Map<String, Int>) : Map<String, Int> {
            return currentAddToCartCount.mapValues { max(0, it.value - (previousAddToCartCount[it.key] ?: 0)) }
        }
    }
}
