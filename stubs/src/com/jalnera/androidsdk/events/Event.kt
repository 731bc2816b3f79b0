// Stand-in for the marketing SDK's events (the SDK is not to be had here): the items, prices and
// orders of cart, product view and purchase events, as their builders make them.
package com.jalnera.androidsdk.events

import java.math.BigDecimal
import java.util.Currency

abstract class Event

data class Price(val price: BigDecimal, val currency: Currency) {
    class Builder(private val price: BigDecimal, private val currency: Currency) {
        fun build() = Price(price, currency)
    }
}

data class Item(
    val productId: String, val productVariantId: String, val price: Price, val quantity: Int, val name: String?,
    val productImage: String?
) {
    class Builder(private val productId: String, private val productVariantId: String, private val price: Price) {
        private var quantity = 1
        private var name: String? = null
        private var productImage: String? = null

        fun quantity(quantity: Int) = apply { this.quantity = quantity }
        fun name(name: String) = apply { this.name = name }
        fun productImage(productImage: String) = apply { this.productImage = productImage }
        fun build() = Item(productId, productVariantId, price, quantity, name, productImage)
    }
}

data class Order(val orderId: String) {
    class Builder(private val orderId: String) {
        fun build() = Order(orderId)
    }
}

data class AddToCartEvent(val items: List<Item>, val deeplink: String?) : Event() {
    class Builder {
        private var items = listOf<Item>()
        private var deeplink: String? = null

        fun items(items: List<Item>) = apply { this.items = items }
        fun deeplink(deeplink: String) = apply { this.deeplink = deeplink }
        fun buildIt() = AddToCartEvent(items, deeplink)
    }
}

data class ProductViewEvent(val items: List<Item>, val deeplink: String?) : Event() {
    class Builder {
        private var items = listOf<Item>()
        private var deeplink: String? = null

        fun items(items: List<Item>) = apply { this.items = items }
        fun deeplink(deeplink: String) = apply { this.deeplink = deeplink }
        fun buildIt() = ProductViewEvent(items, deeplink)
    }
}

data class PurchaseEvent(val items: List<Item>, val order: Order) : Event() {
    class Builder(private val items: List<Item>, private val order: Order) {
        fun build() = PurchaseEvent(items, order)
    }
}
