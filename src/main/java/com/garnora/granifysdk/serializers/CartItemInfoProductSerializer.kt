/*
 * Encodes a CartItemInfoProduct by copying its nested product data into a flat surrogate data
 * class and letting that class's generated kotlinx serializer write it. The inner serializer only
 * encodes, and it is passed to CustomPropertyFlatteningSerializer to build this object. The
 * descriptor and the writer come from the same generated class, so they declare the same fields.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.CartItemInfoProduct
import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.Savings
import com.garnora.granifysdk.models.StringOrInt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

internal object CartItemInfoProductSerializer :
    CustomPropertyFlatteningSerializer<CartItemInfoProduct>(
        CartItemInfoProductSurrogateSerializer()
    ) {

    internal class CartItemInfoProductSurrogateSerializer :
        SerializerOnly<CartItemInfoProduct> {

        @Serializable
        @SerialName("CartItemInfoProduct")
        private data class CartItemInfoProductSurrogate(
            val sku: String,
            @SerialName("product_id") val productId: String,
            val title: String,
            val price: Price,
            @SerialName("regular_price") val regularPrice: Price,
            val image: String? = null,
            val savings: Savings,
            @SerialName("in_stock") val inStock: Int? = null,
            val ratings: Double? = null,
            @SerialName("number_of_reviews") val reviewCount: UInt? = null,
            val category: String? = null,
            @SerialName("sub_category") val subCategory: String? = null,
            val color: String? = null,
            val size: String? = null,
            val customProperties: Map<String, StringOrInt>,
        )

        /**
         * Reuses the generated descriptor so the declared structure matches exactly what serialize
         * writes.
         */
        override val descriptor: SerialDescriptor = CartItemInfoProductSurrogate.serializer().descriptor

        override fun serialize(encoder: Encoder, value: CartItemInfoProduct) {
            // Missing stock or reviews give null for inStock, ratings and reviewCount. Savings is
            // the regular price minus the price: for example, 30 minus 25 gives 5. It is not
            // clamped, so a price above the regular price gives a negative amount.
            val surrogate = CartItemInfoProductSurrogate(
                sku = value.product.sku,
                productId = value.product.productId,
                title = value.product.title,
                price = value.product.price,
                regularPrice = value.product.regularPrice,
                image = value.product.image?.toString(),
                savings = Savings(value.product.regularPrice.amount - value.product.price.amount),
                inStock = value.product.stock?.count,
                ratings = value.product.reviews?.rating,
                reviewCount = value.product.reviews?.reviewCount,
                category = value.product.category,
                subCategory = value.product.subCategory,
                color = value.product.color,
                size = value.product.size,
                customProperties = value.product.customProperties
            )
            // Hands the writing of every field, including the customProperties map, to the
            // surrogate's generated serializer.
            encoder.encodeSerializableValue(CartItemInfoProductSurrogate.serializer(), surrogate)
        }
    }
}
