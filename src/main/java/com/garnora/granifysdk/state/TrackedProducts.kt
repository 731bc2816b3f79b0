/*
 * Keeps recently seen products in an LRU cache keyed by sku plus product id, and tracks one
 * current product. add fills the cache and makes a lone added product current, while setCurrent
 * looks one up by key.
 */
package com.garnora.granifysdk.state

import android.util.LruCache
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Product

class TrackedProducts(capacity: Int) {

    private data class TrackedProductKey(val sku: String, val productId: String)

    private val cache = LruCache<TrackedProductKey, Product>(capacity)
    var currentProduct: Product? = null
        private set

    fun add(products: Collection<Product>) {
        products.forEach {
            cache.put(TrackedProductKey(it.sku, it.productId), it)
        }
        // With zero or several products, the current product stays as it was.
        if (products.size == 1) {
            this.currentProduct = products.first()
        }
    }

    fun setCurrent(sku: String, productId: String): Product? {
        // On a miss a warning is logged and the current product becomes null.
        this.currentProduct = this.findProduct(sku, productId)
        return this.currentProduct
    }

    fun items(): Collection<Product> {
        return this.cache.snapshot().values
    }

    private fun findProduct(sku: String, productId: String): Product? {
        val key = TrackedProductKey(sku, productId)
        val product = cache.get(key)

        if (product == null) {
            Logger.write("Product with sku '$sku' and id '$productId' not found", Level.WARN)
        }

        return product
    }
}
