/*
 * Builds two events in sequence for one visit; the second build starts only inside the completion
 * of the first, so their order is kept. A non-null record from the first build is added to the
 * shared results list while holding that list's lock. The second build's result goes to a
 * CompletionCallback given the same latch and list. The second build is started whether or not the
 * first record is null.
 */
package co.ixleza.sdk

import java.util.concurrent.CountDownLatch

internal class VisitEventSender(
    private val manager: EventDispatcher,
    private val results: MutableList<EventRecord>,
    private val latch: CountDownLatch
) : (Event2, Event2, VisitId, WebsiteId) -> Unit {
    private fun sendEventPair(
        userEventType: Event2,
        purchaseEventType: Event2,
        visitId: VisitId,
        websiteId: WebsiteId
    ) {
        manager.buildEventPayload(userEventType, visitId, websiteId, false) { w ->
            w?.let {
                synchronized(results) {
                    results.add(it)
                }
            }
            manager.buildEventPayload(purchaseEventType, visitId, websiteId, false, CompletionCallback(latch, results))
        }
    }

    override fun invoke(
        userEventType: Event2,
        purchaseEventType: Event2,
        visitId: VisitId,
        websiteId: WebsiteId
    ) =
        sendEventPair(userEventType, purchaseEventType, visitId, websiteId)
}
