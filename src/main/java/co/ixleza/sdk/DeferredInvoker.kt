/*
 * On invocation, runs the owner's send-error callback from EventSender, if it has one.
 */
package co.ixleza.sdk

internal class DeferredInvoker(private val owner: EventSender) : () -> Unit {

    fun runCompletion() {
        EventSender.getSendError(owner)?.invoke()
    }

    override fun invoke() {
        runCompletion()
    }
}
