/*
 * Creates a new MetricsCollector bound to the given ServiceLocator on each invocation.
 */
package co.ixleza.sdk

import kotlin.jvm.functions.Function0

internal class LocatorFactory(private val locator: ServiceLocator) : Function0<MetricsCollector> {
    override fun invoke(): MetricsCollector = MetricsCollector(locator)
}
