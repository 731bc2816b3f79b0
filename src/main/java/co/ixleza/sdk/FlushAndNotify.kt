/*
 * When invoked, resets the sender's send-success state first and then runs the completion
 * callback.
 */
package co.ixleza.sdk

internal class FlushAndNotify(
    private val flusher: EventSender,
    private val onDone: () -> Unit
) : () -> Unit {
    private fun runAndNotify() {
        flusher.resetSendSuccess()
        onDone()
    }

    override fun invoke() =
        runAndNotify()
}
