/*
 * Deferred call that runs preverifyEvent for the held event, passing onComplete as what follows.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

internal class SendEventsAction(
    private val locator: EventDispatcher,
    private val session: Event2,
    private val onComplete: Function0<Unit>
) : Function0<Unit> {
    override fun invoke() = locator.preverifyEvent(will = session, then = onComplete)
}
