/*
 * Provides a shared callback whose invocation does nothing.
 */
package co.ixleza.sdk

object VerifyNoOp : () -> Unit {
    override fun invoke() {
        //no-op
    }
}
