/*
 * On failure, resends the attempted events together with the waiting ones through
 * sendPendingEvents, passing onDone as the done handler.
 */
package co.ixleza.sdk

internal class RetryEventsAction(
    private val owner: EventDispatcher,
    private val sentEvents: List<EventRecord>,
    private val failedEvents: List<EventRecord>,
    private val onDone: () -> Unit,
) : () -> Unit by {
    owner.sendPendingEvents(
        eventList = sentEvents + failedEvents,
        doneHandler = onDone,
    )
}
