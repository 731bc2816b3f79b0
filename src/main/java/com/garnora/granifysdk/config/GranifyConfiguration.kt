package com.garnora.granifysdk.config

import android.content.Context
import com.garnora.granifysdk.models.SiteIdentifier

/**
 * User defined configuration for the SDK
 *
 * This data class holds site configuration that can be set by users of the SDK.
 * Some of the configuration includes android application context, site id, child site id, and code version.
 */
data class GranifyConfiguration @JvmOverloads constructor(
        val applicationContext: Context,
        val siteId: SiteIdentifier,
        val childSiteId: SiteIdentifier? = null,
        val codeVersion: String = "unknown")
