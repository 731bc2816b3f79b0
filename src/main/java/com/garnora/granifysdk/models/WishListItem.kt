/*
 * Models one wish-list entry whose serialized form is handled by WishListItemSerializer; only
 * productId and inStock are required, and the rest default to null. The secondary constructor
 * copies fields from a Product and takes inStock from the product's stock. A Product with null
 * stock is rejected with IllegalArgumentException.
 */
package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.WishListItemSerializer
import java.net.URL
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable(with = WishListItemSerializer::class)
public data class WishListItem(
    public val productId: String,
    public val inStock: Boolean,
    public val sku: String? = null,
    public val price: Price? = null,
    public val regularPrice: Price? = null,
    public val title: String? = null,
    public val image: URL? = null,
    public val dateAdded: Date? = null,
    public val priceWhenAdded: Price? = null,
) {

    /**
     * JvmOverloads gives Java callers overloads that omit dateAdded, priceWhenAdded or both,
     * passing null for each one left out.
     */
    @JvmOverloads
    @Throws(IllegalArgumentException::class)
    public constructor(
        product: Product,
        dateAdded: Date? = null,
        priceWhenAdded: Price? = null,
    ) : this(
        productId = product.productId,
        inStock = requireNotNull(product.stock) { "Stock for product=$product is null" }.inStock(),
        sku = product.sku,
        price = product.price,
        regularPrice = product.regularPrice,
        title = product.title,
        image = product.image,
        dateAdded = dateAdded,
        priceWhenAdded = priceWhenAdded,
    ) {
        validateInStock(product)
    }

    private fun validateInStock(product: Product) {
        // Both this check and the requireNotNull in the delegation throw IllegalArgumentException
        // on null stock, which matches the declared @Throws.
        if (product.stock == null) {
            throw IllegalArgumentException(
                "Stock for product=$product is null",
            )
        }
    }
}
