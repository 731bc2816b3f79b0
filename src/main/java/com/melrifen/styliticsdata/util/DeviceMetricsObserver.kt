package com.melrifen.styliticsdata.util

/**
 * Marker for objects registered with [DeviceMetricsObservable].
 */
internal interface DeviceMetricsObserver
