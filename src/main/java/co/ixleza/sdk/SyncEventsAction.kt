/*
 * Deferred call that sends the held event records with a no-op completion callback.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

internal class SyncEventsAction(
    private val locator: EventDispatcher,
    private val events: List<EventRecord>
) : Function0<Unit> {
    override fun invoke() {
        locator.sendPendingEvents(events, NoOpCallback3)
    }
}
