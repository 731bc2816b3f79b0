/*
 * Holds client configuration: only clientName is required, and every other field defaults to null
 * so a caller can set just the options it needs.
 */
package com.melrifen.styliticsdata.model

import com.melrifen.styliticsdata.config.DataApisHost
import com.melrifen.styliticsdata.config.TrackingApisHost

data class MelrifenConfig(
    val clientName: String,
    val timeout: Long? = null,
    val enableDebugLogs: Boolean? = null,
    val dataApisHost: DataApisHost? = null,
    val trackingApisHost: TrackingApisHost? = null,
    val locale: String? = null,
    val customerProfileId: String? = null,
    val apiKey: String? = null
)
