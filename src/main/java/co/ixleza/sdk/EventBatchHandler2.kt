/*
 * Handles a send result. A non-empty id list is marked as sent and purged. In every case it then
 * records the batch size (0 for null) and a successful attempt.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function1

internal class EventBatchHandler2(
    private val locator: EventDispatcher
) : Function1<List<String>?, Unit> {
    override fun invoke(events: List<String>?) {
        if (events != null && events.isNotEmpty()) {
            locator.locator.marker.markAsSent(events.toList())
            locator.locator.marker.removeSentEvents()
        }
        locator.locator.errorReporter.recordIntensity(events?.size ?: 0)
        locator.locator.errorReporter.recordAttempt(true)
    }
}
