/*
 * Adds each non-null event to the shared list while holding a lock on that list. It then gives the
 * dispatcher a provider over the whole list, with the session's visit id and the website id, and
 * passes the stored event and config to the callback.
 */
package co.ixleza.sdk

/**
 * Collects incoming events and, on every completion, notifies the event dispatcher and the callback.
 */
internal class BatchEventCollector(
    private val dispatcher: EventDispatcher,
    private val session: VisitSession,
    private val context: WebsiteId,
    private val callback: (Event2, Event2, VisitId, WebsiteId) -> Unit,
    private val event: Event2,
    private val config: ConfigEvent,
    private val events: MutableList<Event>
) : (Event?) -> Unit {

    override fun invoke(event: Event?) {
        if (event != null) {
            synchronized(events) { events.add(event) }
        }
        // A null event skips the add but still triggers the dispatch and the callback.
        dispatcher.generateVisitEvent(session.getVisitId(), context, CollectedEventsProvider(events))
        callback(this.event, config, session.getVisitId(), context)
    }
}
