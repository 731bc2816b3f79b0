/*
 * Builds the body of an order update request from an Order, the SDK configuration and the shared
 * State. create reads the shopper uuid, site id and child site id inside one state.runSynced call
 * and passes them to the private constructor. The constructor copies the order totals, turns each
 * product and quantity pair into a LineItem and adds fixed values. toJSONObject then encodes the
 * whole model with the custom serializer into an org.json object.
 */
package com.garnora.granifysdk.requests.matching.order

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.models.DiscountCode
import com.garnora.granifysdk.models.LineItem
import com.garnora.granifysdk.models.Order
import com.garnora.granifysdk.models.Price
import com.garnora.granifysdk.models.Product
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.requests.matching.order.serializers.OrderRequestModelSerializer
import com.garnora.granifysdk.state.State
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import org.json.JSONObject
import java.util.Date

@Serializable(with = OrderRequestModelSerializer::class)
class OrderRequestModel private constructor(orderInfo: Order, sdkConfig: SDKConfiguration, uuid: String, siteId: SiteIdentifier, childSiteId: SiteIdentifier?) {
    val currency: String = orderInfo.currency.description
    val orderNumber: String = orderInfo.orderNumber
    val lineItemsTotal: Price = orderInfo.lineItemsTotal
    val subtotal: Price = orderInfo.subtotal
    val totalTax: Price = orderInfo.totalTax
    val totalShipping: Price = orderInfo.totalShipping
    val total: Price = orderInfo.total
    val financialStatus: String = defaultFinancialStatus
    /**
     * Each map entry becomes one LineItem, with the Product as key and its quantity as value, in
     * the map's iteration order.
     */
    val lineItems: List<LineItem> = orderInfo.lineItems.map { convertToLineItem(it.key, it.value) }
    val discountCodes: List<DiscountCode> = orderInfo.discountCodes
    /**
     * Set when the model is built, not when the order was placed, so each retry, which builds a
     * new model, carries a newer date.
     */
    val clientOrderDate: Date = Date()
    val siteId: SiteIdentifier = siteId
    var childSiteId: SiteIdentifier? = childSiteId
    val uuid: String = uuid
    /**
     * Fixed values that come from neither the order nor the state.
     */
    val session: Long = -1
    val method: String = "post"
    val codeVersion: String = sdkConfig.codeVersion
    val protocolVersion: Int = sdkConfig.protocolVersion

    companion object {

        /**
         * Reading all three state values in one synced block keeps them consistent with each
         * other. If runSynced does not run the block, request stays null and an
         * IllegalStateException is thrown.
         */
        internal fun create(orderInfo: Order, sdkConfig: SDKConfiguration, state: State): OrderRequestModel {
            var request: OrderRequestModel? = null

            state.runSynced {
                request = OrderRequestModel(
                    orderInfo = orderInfo,
                    sdkConfig = sdkConfig,
                    uuid = it.shopper.uuid,
                    siteId = it.siteId,
                    childSiteId = it.childSiteId
                )
            }

            return request ?: throw IllegalStateException("Unable to create Order Request, missing required values")
        }

        const val defaultFinancialStatus: String = "paid"
    }

    /**
     * Encodes to a JSON string with RequestEncoder's format, then parses that string again,
     * because JsonPostRequestDetails takes a JSONObject.
     */
    fun toJSONObject(): JSONObject {
        val encoder = RequestEncoder()
        val requestJSONString = encoder.format.encodeToString(this)
        return JSONObject(requestJSONString)
    }

    /**
     * Keeps only the amount of each Price. childSiteId is null when the product has no
     * childSiteOwnerId.
     */
    private fun convertToLineItem(product: Product, quantity: Int) = LineItem(
        sku = product.sku,
        productId = product.productId,
        quantity = quantity,
        price = product.price.amount,
        regularPrice = product.regularPrice.amount,
        title = product.title,
        childSiteId = product.childSiteOwnerId?.identifier
    )
}
