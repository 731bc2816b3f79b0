/*
 * Holds shared ETA settings and a map of estimates keyed by request; configure builds a Maps API
 * context from a key, optionally swaps the clock, and copies interval and multiplier from the SDK
 * config before marking itself configured.
 */
package com.radiusnetworks.flybuy.sdk.pickup.eta

import com.google.maps.GeoApiContext
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import java.time.Clock
import java.util.LinkedHashMap

/**
 * Cache for computed [EtaPredictor.Estimation]
 */
object EtaCache {

    internal val cache: LinkedHashMap<EtaRequest, EtaPredictor.Estimation> = LinkedHashMap()
    internal var minimumCacheInterval = 120
    internal var cacheFilterSecondsMultiplier: Double = 0.5
    /**
     * configure never changes this value.
     */
    internal var distanceThreshold = Float.MAX_VALUE
    internal var geoApiContext: GeoApiContext? = null
    internal var clock: Clock = Clock.systemDefaultZone()
    internal var configured = false

    /**
     * A null key or clock keeps the existing context or clock.
     */
    internal fun configure(apiKey: String?, clock: Clock?) {
        apiKey?.let {
            this.geoApiContext = GeoApiContext.Builder()
                .apiKey(apiKey)
                .build()
        }

        clock?.let { this.clock = it }

        // Values missing from the SDK config leave the current settings unchanged
        FlyBuyCore.getSdkConfig().etaConfig?.let {
            this.minimumCacheInterval = it.minimumETACacheInterval
        }
        FlyBuyCore.getSdkConfig().etaConfig?.let {
            this.cacheFilterSecondsMultiplier = it.cacheFilterETASecondsMultiplier
        }
        // Set last, after every setting above is applied.
        this.configured = true
    }
}
