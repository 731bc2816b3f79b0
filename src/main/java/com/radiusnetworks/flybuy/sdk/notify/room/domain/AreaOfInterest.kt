/*
 * Holds an area-of-interest id and beacon major, read-only through getters, built directly or
 * copied from the API's NotifyAreaOfInterest model.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.domain

import com.radiusnetworks.flybuy.api.model.NotifyAreaOfInterest

class AreaOfInterest(
    private val id: Int,
    private val beaconMajor: Int
) {

    constructor(notifyAreaOfInterest: NotifyAreaOfInterest) : this(
        id = notifyAreaOfInterest.id,
        beaconMajor = notifyAreaOfInterest.beaconMajor
    )

    fun getId(): Int {
        return id
    }

    fun getBeaconMajor(): Int {
        return beaconMajor
    }
}
