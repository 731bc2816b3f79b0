/*
 * Turns a push message's string map into PushData, keeping only messages whose source is "flybuy".
 */
package com.radiusnetworks.flybuy.sdk.data.push

internal fun Map<String, String>.toPushData(): PushData? {
    val payload = this.toPushMessagePayload()
    if (payload == null || payload.messageSource != "flybuy") return null

    return payload.toPushData()
}

/**
 * Copies the payload's fields one to one, in the constructor's order.
 */
internal fun PushMessagePayload.toPushData() = PushData(
    messageSource, id, orderState, customerState, etaAt, locationTrackingEnabled
)
