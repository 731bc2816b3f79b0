/*
 * Encodes a CartedProduct by copying its product fields, quantity and add-to-cart count into a
 * private flat surrogate, then writing that with the surrogate's generated serializer. The
 * surrogate fixes the wire names and routes the money fields through PriceSerializer and
 * SavingsSerializer. The object's descriptor is the surrogate's, so the declared schema matches
 * the written output.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.CartedProduct
import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.Savings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

object CartedProductSerializer : SerializerOnly<CartedProduct> {
    /**
     * Only the encoding path uses this class; image and csid default to null, so a missing value
     * still builds.
     */
    @Serializable
    @SerialName("CartedProduct")
    private data class CartedProductSurrogate(
        @SerialName("id") val identifier: String,
        @SerialName("sku") val sku: String,
        @SerialName("product_id") val productId: String,
        @Serializable(with = PriceSerializer::class)
        val price: Price,
        @Serializable(with = PriceSerializer::class)
        @SerialName("regular_price") val regularPrice: Price,
        @Serializable(with = SavingsSerializer::class)
        val savings: Savings,
        val title: String,
        @SerialName("image") val image: String? = null,
        val quantity: Int,
        @SerialName("add_to_cart_count") val addToCartCount: Int,
        @SerialName("csid") val childSiteId: String? = null
    )

    override val descriptor: SerialDescriptor = CartedProductSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: CartedProduct) {
        // Both id and sku take the product's sku. Savings is regular price minus price, so regular
        // 30 and price 25 give 5, and a price above the regular price gives a negative amount. A
        // null image or child-site owner leaves image or csid null.
        val surrogate = CartedProductSurrogate(
            identifier = value.product.sku,
            sku = value.product.sku,
            productId = value.product.productId,
            price = value.product.price,
            regularPrice = value.product.regularPrice,
            savings = Savings(amount = value.product.regularPrice.amount - value.product.price.amount),
            title = value.product.title,
            image = value.product.image?.toString(),
            quantity = value.quantity,
            addToCartCount = value.addToCartCount,
            childSiteId = value.product.childSiteOwnerId?.identifier
        )
        encoder.encodeSerializableValue(CartedProductSurrogate.serializer(), surrogate)
    }
}
