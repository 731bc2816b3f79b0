/*
 * When invoked, records one failed attempt with the locator's error reporter.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

internal class DisableLoadingAction(
    private val locator: EventDispatcher
) : Function0<Unit> {
    override fun invoke() {
        locator.locator.errorReporter.recordAttempt(false)
    }
}
