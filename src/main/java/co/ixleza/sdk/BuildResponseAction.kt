/*
 * Builds the request for one send attempt. If the sender's queue is empty, it returns a local 200
 * response with no data. Otherwise it sends the captured batch through settings, and a null
 * settings yields a null response.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

internal class BuildResponseAction(
    private val owner: EventSender,
    private val pendingEvents: Ref.ObjectRef<MutableSet<PendingEvent>>
) : Function0<HttpResponse2?> {
    override fun invoke(): HttpResponse2? =
        when (owner.events.isEmpty()) {
            true -> HttpResponse2(statusCode = 200, data = null)
            false -> owner.settings?.sendEvents(pendingEvents.element.toMutableList())
        }

}
