/*
 * Picks the tracking API address the same way: Production and Staging map to built-in hosts, and
 * Custom returns the string it was created with.
 */
package com.melrifen.styliticsdata.config

sealed class TrackingApisHost {
    object Production: TrackingApisHost()
    object Staging: TrackingApisHost()
    data class Custom(
        val host : String
    ): TrackingApisHost()

    companion object {
        fun host(trackingApisHost: TrackingApisHost): String = when (trackingApisHost) {
            Production -> "tracking.example"
            Staging -> "tracking-staging.example"
            is Custom -> trackingApisHost.host
        }
    }
}
