/*
 * Groups the opt-out, user and device reports into one report value.
 */
package co.ixleza.sdk.models.metrics

internal data class MetricsReport(
    val optOutStateReport: OptOutStateReport,
    val userMetricsReport: UserMetricsReport,
    val deviceMetricsReport: DeviceMetricsReport
)
