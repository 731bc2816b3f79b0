/*
 * Turns results from the advertising-set interface into PresenceManager calls. A started set, an
 * already started set and a successful data update each call notifyStarted. Any other status calls
 * notifyError with FAILED_TO_START_ADVERTISING and writes a log entry. The class keeps no state,
 * so every result goes straight to the PresenceManager instance.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback

import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logi
import com.radiusnetworks.flybuy.sdk.logging.logwtf

/**
 * A subclass of [AdvertisingSetCallback] that listens for state changes within the broadcaster to
 * determine whether to notify the [PresenceManager] that advertising started or to report
 * a [PresenceError] to it.
 */
internal class AdvertisingSetCallbackImpl : AdvertisingSetCallback() {

    override fun onAdvertisingSetStarted(
        advertisingSet: AdvertisingSet?,
        txPower: Int,
        status: Int
    ) {
        super.onAdvertisingSetStarted(advertisingSet, txPower, status)
        // Success and ALREADY_STARTED both lead to notifyStarted, so a second start request for a
        // running set is not reported as a failure.
        when (status) {
            AdvertisingSetCallback.ADVERTISE_SUCCESS -> {
                PresenceManager.getInstance().notifyStarted()
            }
            ADVERTISE_FAILED_ALREADY_STARTED -> {
                PresenceManager.getInstance().notifyStarted()
            }
            else -> {
                PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.FAILED_TO_START_ADVERTISING))
                logwtf(this, true, "Unhandled error: $status")
            }
        }
    }

    /**
     * Called after the set's advertising data is changed. Success reports a start again; any other
     * status reports a start failure.
     */
    override fun onAdvertisingDataSet(advertisingSet: AdvertisingSet?, status: Int) {
        super.onAdvertisingDataSet(advertisingSet, status)
        loge(this, true, "Advertising Data Set: $status")
        if (status == AdvertisingSetCallback.ADVERTISE_SUCCESS) {
            logi(this, true, "Advertising Data Set: $advertisingSet")
            PresenceManager.getInstance().notifyStarted()
        } else {
            PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.FAILED_TO_START_ADVERTISING))
            logwtf(this, true, "Unhandled error: $status")
        }
    }
}
