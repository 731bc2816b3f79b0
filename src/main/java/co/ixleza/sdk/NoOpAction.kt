/*
 * A single shared function whose invocation does nothing.
 */
package co.ixleza.sdk

internal object NoOpAction : () -> Unit {
    override fun invoke() = doNothing()

    fun doNothing() = Unit
}
