/*
 * Callback that does nothing when invoked.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

internal object NoOpAction3 : Function0<Unit> {
    override fun invoke() {}
}
