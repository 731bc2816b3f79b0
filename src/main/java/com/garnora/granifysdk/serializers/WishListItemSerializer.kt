/*
 * Encodes a WishListItem by copying its fields into a private surrogate whose annotations set the
 * snake_case field names, then handing that surrogate to its generated serializer. The descriptor
 * comes from the same surrogate, so the declared shape matches what gets written.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.WishListItem
import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

internal object WishListItemSerializer : SerializerOnly<WishListItem> {
    /**
     * Only productId and inStock are required. Every other field defaults to null, and dateAdded
     * is written through DateSerializer.
     */
    @Serializable
    private data class WishListItemSurrogate(
        @SerialName("product_id")
        val productId: String,
        @SerialName("in_stock")
        val inStock: Boolean,
        val sku: String? = null,
        val price: Price? = null,
        @SerialName("regular_price")
        val regularPrice: Price? = null,
        val title: String? = null,
        val image: String? = null,
        @Serializable(with = DateSerializer::class)
        @SerialName("date_added")
        val dateAdded: Date? = null,
        @SerialName("price_when_added")
        val priceWhenAdded: Price? = null
    )

    override val descriptor: SerialDescriptor =
        WishListItemSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: WishListItem) {
        // The surrogate holds image as a String, so it is converted with toString(). Every other
        // field is passed through unchanged.
        val surrogate = WishListItemSurrogate(
            productId = value.productId,
            inStock = value.inStock,
            sku = value.sku,
            price = value.price,
            regularPrice = value.regularPrice,
            title = value.title,
            image = value.image.toString(),
            dateAdded = value.dateAdded,
            priceWhenAdded = value.priceWhenAdded
        )
        encoder.encodeSerializableValue(WishListItemSurrogate.serializer(), surrogate)
    }
}
