/*
 * Handles one batch of event records. Each conversion event is mapped to parameters and sent at
 * once through the request sender with a no-op callback. The other events are split into priority
 * and non-priority lists. Priority events go out through sendEventList, and its success and
 * failure actions carry the non-priority ones on. With no priority events, the non-priority list
 * goes to sendPendingEvents, and if both lists are empty onDone runs directly.
 */
package co.ixleza.sdk

internal class EventBatchHandler(
    private val owner: EventDispatcher,
    private val onDone: () -> Unit,
): (List<EventRecord>) -> Unit by { fulllist ->
    fulllist.filter { it.getEventName() == "conversion" }.forEach { event ->
        if (event.getEventName().toString() == "conversion")
            (owner.locator.getParamsBuilder().mapEventParams(event)).let { params ->
                val sender = owner.locator.getRequestSender()
                val environment = EnvironmentConfig.environment
                (sender as EventBuilder).sendRequest(
                    params.map { Pair(it.first, it.second) },
                    environment,
                    NoOpCallback2
                )
            }
    }
    fulllist
        .filter { it.getEventName() != "conversion" }
        .partition { it.isPriority() }.let { (eventList, pendingEvents) ->
            if (eventList.isNotEmpty()) {
                owner.sendEventList(
                    eventList = eventList,
                    successHandler = DispatchAction(owner, pendingEvents, onDone),
                    onFail = RetryEventsAction(owner, eventList, pendingEvents, onDone)
                )
            } else if (pendingEvents.isNotEmpty()) owner.sendPendingEvents(pendingEvents, onDone)
            else onDone()
        }
}
