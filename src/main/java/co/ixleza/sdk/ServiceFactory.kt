/*
 * Creates a ConfigHolder bound to the given locator each time it is invoked.
 */
package co.ixleza.sdk

internal class ServiceFactory(
    private val container: ServiceLocator
) : () -> ConfigHolder {
    override fun invoke(): ConfigHolder =
        ConfigHolder(container)
}
