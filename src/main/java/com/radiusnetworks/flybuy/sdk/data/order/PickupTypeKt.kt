/*
 * Maps a nullable string to a PickupType by matching it against each type's asString value, and
 * gives null for anything else.
 */
package com.radiusnetworks.flybuy.sdk.data.order

fun String?.toPickupType(): PickupType? {
    return when (this) {
        PickupType.CURBSIDE.asString -> PickupType.CURBSIDE
        PickupType.PICKUP.asString -> PickupType.PICKUP
        else -> null
    }
}
