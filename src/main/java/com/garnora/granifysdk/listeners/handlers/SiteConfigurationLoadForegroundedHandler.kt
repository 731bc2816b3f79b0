/*
 * Throttled handler that reloads the site configuration at most once every 60 seconds after the
 * current configuration's loadedAt time.
 */
package com.garnora.granifysdk.listeners.handlers

import com.garnora.granifysdk.ActivatedSDKContext
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import java.util.Date

internal class SiteConfigurationLoadForegroundedHandler (
    private val activatedSDKContext: ActivatedSDKContext,
): ThrottledForegroundedHandler(60_000L) {
    override fun processThrottled() {
        Logger.write({ "Processing lifecycle event: SiteConfigurationLoadForegroundedHandler" }, Level.DEBUG)
        val siteConfiguration = activatedSDKContext.siteConfigRequester.tryLoadSynchronous()
        // A null result keeps the existing configuration and its loadedAt, so the next call is not
        // throttled and tries the load again.
        siteConfiguration?.let {
            Logger.write({ "Updating site configuration" }, Level.DEBUG)
            activatedSDKContext.sdkConfiguration.siteConfiguration = it
        }
    }

    override fun lastUpdated(): Date? {
        // Example: with loadedAt 12:00:00.000, a reload happens only after 12:01:00.000.
        return activatedSDKContext.sdkConfiguration.siteConfiguration.loadedAt
    }
}
