package co.ixleza.sdk

/**
 * Keeps a single SdkMetrics: the first getOrCreate builds it, and later calls ignore their locator
 * argument.
 */
object MetricsInstanceHolder {
    lateinit var instance: SdkMetrics

    fun getOrCreate(locator: ServiceLocator): SdkMetrics {
        return if (!this::instance.isInitialized) {
            instance = SdkMetrics(locator)
            instance
        } else {
            instance
        }
    }
}
