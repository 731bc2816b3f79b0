/*
 * Function object that, when invoked, tells the dispatcher to stop collecting.
 */
package co.ixleza.sdk

class FlushAction(private val owner: EventDispatcher): () -> Unit {

    fun flush() {
        owner.stopCollecting()
    }

    override operator fun invoke() = flush()
}
