package com.garnora.granifysdk.featureTracking

/**
 * A view whose scroll position is tracked.
 */
interface Scrollable {
    val scrollTop: Int
    val scrollDepth: Double
}
