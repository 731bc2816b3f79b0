package com.melrifen.styliticsdata.util

/**
 * Holds the [DeviceMetricsObserver] that sends device metrics.
 */
internal object DeviceMetricsObservable {

    /**
     * Set [observer] that sends device metrics to backend.
     */
    fun setObserver(observer: DeviceMetricsObserver) {
        // Replaces any earlier observer, so only one is held at a time.
        this.observer = observer
    }

    private var observer: DeviceMetricsObserver? = null
}
