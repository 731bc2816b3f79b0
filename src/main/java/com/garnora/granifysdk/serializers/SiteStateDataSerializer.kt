/*
 * Turns a SiteStateData into a flat record whose keys are the serial names of a surrogate data
 * class. The record carries the current product's fields, the cart item info and the restriction
 * state. SiteStateDataSurrogateSerializer copies the product's fields into one of two surrogate
 * shapes, chosen by the product's clear flag. It then hands that surrogate to its generated
 * serializer. The result is wrapped in CustomPropertyFlatteningSerializer, and the surrogate's
 * customProperties map keeps its own "customProperties" serial name.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.CartItemInfo
import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.Savings
import com.garnora.granifysdk.models.SiteStateData
import com.garnora.granifysdk.models.StringOrInt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

/**
 * Only an instance of the surrogate serializer is passed up to the parent, so any change to the
 * surrogate serializer's output reaches the parent through that instance alone.
 */
object SiteStateDataSerializer : CustomPropertyFlatteningSerializer<SiteStateData>(
    SiteStateDataSurrogateSerializer(),
) {
    /**
     * Encodes only. Each call builds a fresh surrogate from the value and never keeps state
     * between calls.
     */
    class SiteStateDataSurrogateSerializer : SerializerOnly<SiteStateData> {

        /**
         * One descriptor, taken from the abstract base, is reported for both concrete surrogates.
         * serialize itself picks the concrete serializer per value, so both surrogates must keep
         * the same fields and serial names for that descriptor to fit.
         */
        override val descriptor: SerialDescriptor = AbstractSiteStateDataSurrogate.serializer().descriptor

        /**
         * Shared contract for the two surrogates, so both expose identical property names and
         * types.
         */
        @Serializable
        abstract class AbstractSiteStateDataSurrogate {
            /**
             * Every field is nullable because any of them can be absent when there is no current
             * product.
             */
            abstract val cartItemInfo: CartItemInfo?
            abstract val productId: String?
            abstract val currentProductId: String?
            abstract val sku: String?
            abstract val currentProductSku: String?
            abstract val price: Price?
            abstract val regularPrice: Price?
            abstract val savings: Savings?
            abstract val image: String?
            abstract val title: String?
            abstract val ratings: Double?
            abstract val numberOfReviews: UInt?
            abstract val stockCount: Int?
            abstract val category: String?
            abstract val subCategory: String?
            abstract val color: String?
            abstract val size: String?
            abstract val restrictedState: Boolean?
            abstract val childSiteId: String?
            abstract val customProperties: Map<String, StringOrInt>?
        }

        /**
         * Each field defaults to null. Under a format that leaves out values equal to their
         * default, a null field here is omitted, not written, so it leaves any earlier value
         * untouched.
         */
        @Serializable
        data class SiteStateDataSurrogate(
            @SerialName("cart_item_info")
            override val cartItemInfo: CartItemInfo? = null,

            @SerialName("cp_product_id")
            override val productId: String? = null,

            @SerialName("current_product_id")
            override val currentProductId: String? = null,

            @SerialName("cp_sku")
            override val sku: String? = null,

            @SerialName("current_product_sku")
            override val currentProductSku: String? = null,

            @SerialName("cp_price")
            @Serializable(with = PriceSerializer::class)
            override val price: Price? = null,

            @SerialName("cp_regular_price")
            @Serializable(with = PriceSerializer::class)
            override val regularPrice: Price? = null,

            @SerialName("cp_savings")
            @Serializable(with = SavingsSerializer::class)
            override val savings: Savings? = null,

            @SerialName("cp_image")
            override val image: String? = null,

            @SerialName("cp_title")
            override val title: String? = null,

            @SerialName("cp_ratings")
            override val ratings: Double? = null,

            @SerialName("cp_number_of_reviews")
            override val numberOfReviews: UInt? = null,

            @SerialName("cp_in_stock")
            override val stockCount: Int? = null,

            @SerialName("cp_category")
            override val category: String? = null,

            @SerialName("cp_sub_category")
            override val subCategory: String? = null,

            @SerialName("cp_color")
            override val color: String? = null,

            @SerialName("cp_size")
            override val size: String? = null,

            @SerialName("dl_restricted_state")
            override val restrictedState: Boolean? = null,

            @SerialName("cp_csid")
            override val childSiteId: String? = null,

            @SerialName("customProperties")
            override val customProperties: Map<String, StringOrInt>? = null,
        ) : AbstractSiteStateDataSurrogate()

        // Product fields have no defaults, so they are always encoded, even as null, which clears them.
        @Serializable
        data class SiteStateDataProductClearingSurrogate(
            @SerialName("cart_item_info")
            override val cartItemInfo: CartItemInfo? = null,

            @SerialName("cp_product_id")
            override val productId: String?,

            @SerialName("current_product_id")
            override val currentProductId: String?,

            @SerialName("cp_sku")
            override val sku: String?,

            @SerialName("current_product_sku")
            override val currentProductSku: String?,

            @SerialName("cp_price")
            @Serializable(with = PriceSerializer::class)
            override val price: Price?,

            @SerialName("cp_regular_price")
            @Serializable(with = PriceSerializer::class)
            override val regularPrice: Price?,

            @SerialName("cp_savings")
            @Serializable(with = SavingsSerializer::class)
            override val savings: Savings?,

            @SerialName("cp_image")
            override val image: String?,

            @SerialName("cp_title")
            override val title: String?,

            @SerialName("cp_ratings")
            override val ratings: Double?,

            @SerialName("cp_number_of_reviews")
            override val numberOfReviews: UInt?,

            @SerialName("cp_in_stock")
            override val stockCount: Int?,

            @SerialName("cp_category")
            override val category: String?,

            @SerialName("cp_sub_category")
            override val subCategory: String?,

            @SerialName("cp_color")
            override val color: String?,

            @SerialName("cp_size")
            override val size: String?,

            @SerialName("dl_restricted_state")
            override val restrictedState: Boolean? = null,

            @SerialName("cp_csid")
            override val childSiteId: String?,

            @SerialName("customProperties")
            override val customProperties: Map<String, StringOrInt>? = null,
        ) : AbstractSiteStateDataSurrogate()

        /**
         * Adds "cp_" to each key, so {"brand": x} becomes {"cp_brand": x}. Distinct keys stay
         * distinct under the same prefix, so no entry is lost. A null map, or a null product
         * upstream, gives null.
         */
        private fun prefixedCustomProperties(customProperties: Map<String, StringOrInt>?) =
            customProperties?.mapKeys { (key, _) -> "cp_$key" }

        /**
         * Both branches fill the surrogate with identical expressions. Only the surrogate class
         * differs, and with it whether null product fields are written or left out.
         */
        override fun serialize(encoder: Encoder, value: SiteStateData) {
            // May be null. In that case every product-derived value below is null, and the
            // non-clearing branch is taken.
            val currentProduct = value.currentProduct
            // A clear request can come without a product. Then the clearing surrogate writes every
            // product field as an explicit null.
            val product = currentProduct?.product

            // The same id fills both cp_product_id and current_product_id. The same pairing holds
            // for sku with cp_sku and current_product_sku.
            val currentProductId = product?.productId

            val sku = product?.sku

            // Computed once before the branch so both surrogates get the same prefixed map.
            val customProperties = prefixedCustomProperties(product?.customProperties)

            // Compared with true so that a null clear flag, or a null current product, counts as
            // not clearing.
            if (currentProduct?.clear == true) {
                // Only cartItemInfo, restrictedState and customProperties keep null defaults here.
                // They follow the same omit-when-null rule as in the other surrogate, even while
                // clearing.
                val surrogate = SiteStateDataProductClearingSurrogate(
                    cartItemInfo = value.cartItemInfo,
                    productId = currentProductId,
                    currentProductId = currentProductId,
                    sku = sku,
                    currentProductSku = sku,
                    price = product?.price,
                    regularPrice = product?.regularPrice,
                    savings = product?.let { Savings(it.regularPrice.amount - it.price.amount) },
                    image = product?.image?.toString(),
                    title = product?.title,
                    ratings = product?.reviews?.rating,
                    numberOfReviews = product?.reviews?.reviewCount,
                    stockCount = product?.stock?.count,
                    category = product?.category,
                    subCategory = product?.subCategory,
                    color = product?.color,
                    size = product?.size,
                    restrictedState = value.restrictionState,
                    childSiteId = product?.childSiteOwnerId?.identifier,
                    customProperties = customProperties,
                )
                // The concrete class's own serializer is used, not the abstract one, so the
                // no-default product fields are always emitted.
                encoder.encodeSerializableValue(SiteStateDataProductClearingSurrogate.serializer(), surrogate)
            } else {
                // For a product with regular price 20 and price 15, savings becomes Savings(5).
                // When there is no product, savings and every other product field stay null.
                val surrogate = SiteStateDataSurrogate(
                    cartItemInfo = value.cartItemInfo,
                    productId = currentProductId,
                    currentProductId = currentProductId,
                    sku = sku,
                    currentProductSku = sku,
                    price = product?.price,
                    regularPrice = product?.regularPrice,
                    savings = product?.let { Savings(it.regularPrice.amount - it.price.amount) },
                    image = product?.image?.toString(),
                    title = product?.title,
                    ratings = product?.reviews?.rating,
                    numberOfReviews = product?.reviews?.reviewCount,
                    stockCount = product?.stock?.count,
                    category = product?.category,
                    subCategory = product?.subCategory,
                    color = product?.color,
                    size = product?.size,
                    restrictedState = value.restrictionState,
                    childSiteId = product?.childSiteOwnerId?.identifier,
                    customProperties = customProperties,
                )
                // Null fields equal their defaults here, so under a format that leaves out default
                // values only the populated keys are written.
                encoder.encodeSerializableValue(SiteStateDataSurrogate.serializer(), surrogate)
            }
        }
    }
}
