/*
 * Packages events and a completion callback as a function that hands both to the dispatcher when
 * invoked.
 */
package co.ixleza.sdk

internal class DispatchAction(
    private val eventRunner: EventDispatcher,
    private val events: List<EventRecord>,
    private val onComplete: (() -> Unit)
) : () -> Unit {
    override fun invoke() = dispatch()

    private fun dispatch() : Unit = eventRunner.sendEventList(events, onComplete)
}
