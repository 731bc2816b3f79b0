/*
 * Posts an order to the matching server and resends it until the server confirms the update or the
 * retries run out. Each queueRequest call builds a new request model from the current state and
 * hands it to VolleyRequester with OrderResponseDeserializer. Replies go to handleResponse.
 * Transport errors go to handleError, which only logs them and does not retry.
 */
package com.garnora.granifysdk.requests.matching.order

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Order
import com.garnora.granifysdk.requests.JsonPostRequestDetails
import com.garnora.granifysdk.requests.JsonRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.state.State

internal class OrderRequester(private val sdkConfig: SDKConfiguration, private val state: State, private val volleyRequester: VolleyRequester) {
    /**
     * With the default of 3, an order is sent at most four times: one send plus one resend for
     * each of 3, 2, 1 and 0. A failure at 0 logs the final error.
     */
    fun queueRequest(order: Order, retries: Int = 3) {
        volleyRequester.queueRequest(requestDetails(order), OrderResponseModel.OrderResponseDeserializer(),
            { errorResponse, _ ->
                handleError(errorResponse, order)
            },
            { response ->
                handleResponse(response, order, retries)
            })
    }

    /**
     * create can throw IllegalStateException, both here and when a retry is queued from inside the
     * response callback.
     */
    private fun requestDetails(order: Order): JsonRequestDetails {
        val requestModel = OrderRequestModel.create(order, sdkConfig, state)
        return JsonPostRequestDetails(url(), requestModel.toJSONObject())
    }

    private fun url(): String {
        val baseUrl = sdkConfig.siteConfiguration.matchingServerAddress
        return "$baseUrl/javascript/orders/update"
    }

    /**
     * The callback's second argument is ignored, and this path never queues another attempt.
     */
    private fun handleError(errorResponse: String, order: Order) {
        Logger.write("Error in order response: Matching returned $errorResponse for order ID: ${order.orderNumber}", Level.ERROR)
    }

    private fun handleResponse(response: OrderResponseModel?, order: Order, retries: Int) {
        if (shouldRetry(response)) {
            // A null response means the deserializer produced no model. Any other retry means
            // orderUpdated was not 1.
            val problem = when(response) {
                null -> {
                    "Order response is null (likely due to a deserialization error)"
                }
                else -> {
                    "Matching failed to update order"
                }
            }

            Logger.write("$problem. Order ID: ${order.orderNumber}, $retries retries remaining.", Level.WARN)

            if (retries > 0) {
                queueRequest(order, retries - 1)
            } else {
                Logger.write("Max order request retries attempted; matching failed to update order. Order ID: ${order.orderNumber}.", Level.ERROR)
            }

            return
        } else {
            // This line is only reached when response is non-null and orderUpdated is 1.
            Logger.write("Order request succeeded, received response: ${response?.orderUpdated}. Order ID: ${order.orderNumber}", Level.INFO)
        }
    }

    /**
     * Only an exact 1 counts as success, so 0 or 2 both cause a retry.
     */
    private fun shouldRetry(response: OrderResponseModel?) = response == null || response.orderUpdated != 1
}
