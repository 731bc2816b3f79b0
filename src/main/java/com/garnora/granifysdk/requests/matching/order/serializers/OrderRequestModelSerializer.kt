/*
 * Encodes an OrderRequestModel by copying its properties into a private @Serializable surrogate
 * and letting the surrogate's generated serializer write it. The surrogate's annotations set the
 * output keys (orderNumber becomes "order_number", protocolVersion becomes "x"). They also send
 * prices, the order date and site identifiers through their own serializers. The published
 * descriptor belongs to the surrogate, so it matches what serialize writes.
 */
package com.garnora.granifysdk.requests.matching.order.serializers

import com.garnora.granifysdk.models.DiscountCode
import com.garnora.granifysdk.models.LineItem
import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.matching.order.OrderRequestModel
import com.garnora.granifysdk.serializers.DateSerializer
import com.garnora.granifysdk.serializers.PriceSerializer
import com.garnora.granifysdk.serializers.SerializerOnly
import com.garnora.granifysdk.serializers.SiteIdentifierSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

/**
 * Only the encoding side is defined here; the class has no decode logic of its own.
 */
internal class OrderRequestModelSerializer : SerializerOnly<OrderRequestModel> {
    /**
     * This class mirrors OrderRequestModel field by field, so a new model property is not written
     * until it is added here and copied in serialize. childSiteId defaults to null, so a format
     * that skips default values leaves out the csid key when there is no child site.
     */
    @Serializable
    private data class OrderRequestModelSurrogate(
        @SerialName("order_number") val orderNumber: String,
        @SerialName("total_line_items_price")
        @Serializable(with = PriceSerializer::class)
        val lineItemsTotal: Price,
        @SerialName("subtotal_price")
        @Serializable(with = PriceSerializer::class)
        val subtotal: Price,
        @SerialName("total_tax")
        @Serializable(with = PriceSerializer::class)
        val totalTax: Price,
        @SerialName("total_shipping")
        @Serializable(with = PriceSerializer::class)
        val totalShipping: Price,
        @SerialName("total_price")
        @Serializable(with = PriceSerializer::class)
        val total: Price,
        @SerialName("financial_status") val financialStatus: String,
        @SerialName("line_items") val lineItems: List<LineItem>,
        @SerialName("discount_codes") val discountCodes: List<DiscountCode>,
        @SerialName("client_order_date")
        @Serializable(with = DateSerializer::class)
        val clientOrderDate: Date,
        @SerialName("site_id")
        @Serializable(with = SiteIdentifierSerializer::class)
        val siteId: SiteIdentifier,
        @SerialName("csid")
        @Serializable(with = SiteIdentifierSerializer::class)
        val childSiteId: SiteIdentifier? = null,
        @SerialName("cv") val codeVersion: String,
        @SerialName("x") val protocolVersion: Int,
        val currency: String,
        val uuid: String,
        val session: Long,
        val method: String
    )

    /**
     * The descriptor comes from the surrogate, so formats that read it see the same element names
     * and order that serialize writes.
     */
    override val descriptor: SerialDescriptor = OrderRequestModelSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: OrderRequestModel) {
        // Every argument is named, so reordering the surrogate's properties cannot swap same-typed
        // values such as the five Price fields.
        val surrogate = OrderRequestModelSurrogate(
            orderNumber = value.orderNumber,
            lineItemsTotal = value.lineItemsTotal,
            subtotal = value.subtotal,
            totalTax = value.totalTax,
            totalShipping = value.totalShipping,
            total = value.total,
            financialStatus = value.financialStatus,
            lineItems = value.lineItems,
            discountCodes = value.discountCodes,
            clientOrderDate = value.clientOrderDate,
            siteId = value.siteId,
            childSiteId = value.childSiteId,
            codeVersion = value.codeVersion,
            protocolVersion = value.protocolVersion,
            currency = value.currency,
            uuid = value.uuid,
            session = value.session,
            method = value.method
        )
        // The generated surrogate serializer applies the custom serializer on each field, so no
        // field is encoded by hand.
        encoder.encodeSerializableValue(OrderRequestModelSurrogate.serializer(), surrogate)
    }
}
