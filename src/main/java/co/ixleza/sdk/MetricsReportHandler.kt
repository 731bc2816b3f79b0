/*
 * Turns a metrics report into an event record through MetricsEventMapper, filters it through the
 * dispatcher, and passes the result to the callback.
 */
package co.ixleza.sdk

import co.ixleza.sdk.models.metrics.MetricsReport

class MetricsReportHandler(
    private val client: EventDispatcher,
    private val callback: (EventRecord) -> Unit
): (MetricsReport) -> Unit {
    fun handleReport(report: MetricsReport) {
        val metricsReportMapper = MetricsEventMapper(report)
        val event = client.createEventRecord(
            metricsReportMapper.name(),
            0,
            null,
            0,
            0,
            data = metricsReportMapper.payload,
            extraAttributes = metricsReportMapper.attributes
        )
        val paramsEvent = client.filterEvent(event)
        // Transient data in the prefs store is cleared only after the callback returns. The casts
        // throw if the locator or prefs have other types.
        callback.invoke(paramsEvent)
        ((client.locator as ServiceLocator).prefs as SharedPrefsStore).clearTransientData()
    }

    override operator fun invoke(report: MetricsReport) = handleReport(report)
}
