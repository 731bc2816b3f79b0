package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings

import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logwtf

/**
 * A subclass of [AdvertiseCallback] that listens for state changes within the broadcaster to
 * determine whether to notify the [PresenceManager] that advertising started or to report
 * a [PresenceError] to it.
 */
internal class AdvertiseCallbackImpl: AdvertiseCallback() {

    /**
     * Notifies the [PresenceManager] that advertising started.
     */
    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        super.onStartSuccess(settingsInEffect)
        // Runs on every successful start, including restarts after Bluetooth is turned back on.
        PresenceManager.getInstance().notifyStarted()
        logd(this, true, "Broadcasting")
    }

    /**
     * Parses the error code to determine if a failure occurred or if advertising did start
     * even though a failure code was returned.
     * An already started error is reported to the [PresenceManager] as a start; any other
     * error is reported as a [PresenceError] with
     * [PresenceErrorType.FAILED_TO_START_ADVERTISING].
     */
    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)
        loge(this, true, "Not broadcasting: $errorCode")
        when (errorCode) {
            // An advertisement with this callback is still running, so it counts as a start.
            ADVERTISE_FAILED_ALREADY_STARTED -> {
                PresenceManager.getInstance().notifyStarted()
            }
            else -> {
                PresenceManager.getInstance().notifyError(PresenceError(PresenceErrorType.FAILED_TO_START_ADVERTISING))
                logwtf(this, true, "Unhandled error: $errorCode")
            }
        }
    }
}
