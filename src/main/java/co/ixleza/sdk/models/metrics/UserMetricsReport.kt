/*
 * Bundles optional traffic intensity and attempt counts with a list of SDK error strings.
 */
package co.ixleza.sdk.models.metrics

internal data class UserMetricsReport(
    val networkIntensity: EventsTrafficIntensity?,
    val postResults: EventsTrafficAttemptsReport?,
    val sdkErrors: ArrayList<String>
)
