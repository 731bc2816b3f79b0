/*
 * A () -> Unit that does nothing when invoked.
 */
package co.ixleza.sdk

internal object NoOpAction2 : () -> Unit {
    private fun doNothing() { }

    override fun invoke() =
        doNothing()
}
