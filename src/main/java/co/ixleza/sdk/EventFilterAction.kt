/*
 * When invoked, builds a new EventPayload and passes it to the handler.
 */
package co.ixleza.sdk

class EventFilterAction(
    private val handler: (EventPayload) -> Unit
) : () -> Unit {
    override fun invoke() = run()

    private fun run() {
        val payload = EventPayload()
        handler.invoke(payload)
    }
}
