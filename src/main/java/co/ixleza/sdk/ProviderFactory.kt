/*
 * Builds a new SdkHandle from the locator's executor, its settings and the locator itself on each
 * call.
 */
package co.ixleza.sdk

internal class ProviderFactory(
    private val container: ServiceLocator
) : () -> SdkHandle {
    override fun invoke(): SdkHandle =
        SdkHandle(
            container.getExecutor(),
            container.getSettings(),
            container
        )
}
