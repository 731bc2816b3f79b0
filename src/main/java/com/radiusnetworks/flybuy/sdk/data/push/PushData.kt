/*
 * Push notification fields about an order, mapped by Gson from snake_case keys. Every field except
 * the order id is nullable.
 */
package com.radiusnetworks.flybuy.sdk.data.push

import com.google.gson.annotations.SerializedName

data class PushData(
        @SerializedName("message_source") val messageSource: String?,
        @SerializedName("order_id") val id: Int,
        @SerializedName("order_state") val orderState: String?,
        @SerializedName("customer_state") val customerState: String?,
        @SerializedName("eta_at") val etaAt: String?,
        @SerializedName("location_tracking_enabled") val locationTrackingEnabled: Boolean?
)
