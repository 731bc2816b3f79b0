/*
 * Supplies a new EventPool on each invocation.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

object EventPoolFactory : Function0<EventPool> {
    override fun invoke(): EventPool = EventPool()
}
