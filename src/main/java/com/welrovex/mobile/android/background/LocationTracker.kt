/*
 * Gets a device location on demand, delivering every fix through one GnssListener. updateLocation
 * reuses a recent or accurate last-known fix when it can; otherwise it asks the network and GPS
 * providers for updates and adds an NMEA listener. The state field prevents overlapping requests:
 * Requesting blocks new calls, and stopUpdates, posted five seconds after each provider request,
 * resets it to Idle and removes the listeners. The listener's callbacks are built with this
 * tracker. getLastLocation returns a location only when state holds RetrievedLocation, unless
 * cached platform fixes are allowed.
 */
package com.welrovex.mobile.android.background

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.SystemClock
import com.welrovex.mobile.android.listeners.GnssListener
import com.welrovex.mobile.android.util.Permissions

internal class LocationTracker(
    val handler: Handler,
    val locationManager: LocationManager
) {
    val gnssListener = GnssListener(FixCallback(this), TimeoutCallback(this))
    var state: LocationResult = LocationResult.Idle
    var networkEnabled = false
    var gpsEnabled = false
    var attempts = 0

    fun updateLocation(context: Context) {
        if (!Permissions.isGranted(
                Manifest.permission.ACCESS_FINE_LOCATION,
                context
            ) || state is LocationResult.Requesting
        ) {
            // We don't have proper permissions or are already trying to get an update
            return
        }
        val result = getLastLocation(false)
        // getLastLocation(false) yields a location only after an earlier fix set
        // RetrievedLocation. LOCATION_TIMEOUT is in nanoseconds, so a fix 30 s old (30e9 ns) falls
        // inside the 60 s window and the call returns.
        if (result != null && (SystemClock.elapsedRealtimeNanos() - result.elapsedRealtimeNanos) < LOCATION_TIMEOUT) {
            // We already have a recent location, so don't bother updating
            return
        }
        state = LocationResult.Requesting
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        var lastLocation: Location? =
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (lastLocation == null) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }
        // Both the 100 m accuracy bound and the 60 s age limit must hold. For example, a fix with
        // 250 m accuracy is passed over and updates are requested instead.
        if (lastLocation != null && lastLocation.accuracy <= TARGET_ACCURACY && (SystemClock.elapsedRealtimeNanos() - lastLocation.elapsedRealtimeNanos) <= LOCATION_TIMEOUT) {
            // We have a decent last location from one of the providers, so use that one and skip requesting updates
            gnssListener.onLocationChanged(lastLocation)
            return
        }
        attempts = 0
        if (networkEnabled) {
            try {
                requestUpdates(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
            }
        }
        if (gpsEnabled) {
            try {
                requestUpdates(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
            }
        }
        try {
            locationManager.addNmeaListener(gnssListener)
        } catch (e: Exception) {
        }
    }

    fun requestUpdates(provider: String) {
        handler.post { locationManager.requestLocationUpdates(provider, 1000, 100f, gnssListener) }
        // Updates come at most every 1000 ms and 100 m. Each provider request schedules its own
        // stop after 5000 ms, so with both providers enabled stopUpdates runs twice, and the
        // second call only repeats the removal.
        handler.postDelayed({ stopUpdates() }, 5000)
    }

    fun stopUpdates() {
        // Only Requesting is reset, so a RetrievedLocation set by a fix survives the timeout.
        if (state is LocationResult.Requesting)
            state = LocationResult.Idle
        try {
            locationManager.removeUpdates(gnssListener)
            locationManager.removeNmeaListener(gnssListener)
        } catch (e: Exception) {
        }
    }

    fun getLastLocation(allowCachedLocation: Boolean): Location? {
        return when (val tempState = state) {
            is LocationResult.RetrievedLocation -> tempState.location
            else -> {
                if (allowCachedLocation) {
                    val result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    if (result == null)
                        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    else
                        result
                }
                else
                    null
            }
        }
    }

    companion object {
        private const val LOCATION_TIMEOUT = 60_000_000_000L
        private const val TARGET_ACCURACY = 100f
    }
}
