/*
 * Marks a non-empty list of ids as sent and purges them. Null or empty lists are ignored, and no
 * metrics are recorded.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function1

internal class EventFlushHandler(
    private val locator: EventDispatcher
) : Function1<List<String>?, Unit> {
    override fun invoke(events: List<String>?) {
        if (events != null && events.isNotEmpty()) {
            locator.locator.marker.markAsSent(events.toList())
            locator.locator.marker.removeSentEvents()
        }
    }
}
