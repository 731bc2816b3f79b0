/*
 * Threshold filter shared by all endpoints: DISABLED rejects every level, and otherwise the level
 * must rank at or above the threshold.
 */
package com.garnora.granifysdk.logging

interface Thresholdable {
    var threshold: Level
    fun thresholdMet(level: Level): Boolean {
        // Example: with threshold WARN (ordinal 4), INFO (2) fails and ERROR (5) passes.
        return enabled() && level.ordinal >= threshold.ordinal
    }
    private fun enabled(): Boolean {
        return threshold.ordinal > Level.DISABLED.ordinal
    }
}
