/*
 * Holds the device part of a metrics report: offline duration and OS version.
 */
package co.ixleza.sdk.models.metrics

internal data class DeviceMetricsReport(
    val offlineDuration: Long,
    val osVersion: String
)
