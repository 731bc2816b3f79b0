/*
 * Function object that, when invoked, preverifies its single event through the dispatcher with an
 * empty callback.
 */
package co.ixleza.sdk

class EventDispatchAction(private val owner: EventDispatcher, private val event: Event2): () -> Unit {

    fun dispatch() {
        owner.preverifyEvent(event, EmptyCallback)
    }

    override operator fun invoke() = dispatch()
}
