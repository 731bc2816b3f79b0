/*
 * Severity levels in ascending order. The order of declaration is the ordering that threshold
 * checks rely on.
 */
package com.garnora.granifysdk.logging

enum class Level(val description: String) {
    DISABLED("disabled"),
    DEBUG("debug"),
    INFO("info"),
    CALL("call"),
    WARN("warn"),
    ERROR("error"),
    CRITICAL("critical");

    companion object {
        /**
         * Matches the exact lowercase text and returns null when nothing matches.
         */
        fun fromDescription(description: String): Level? {
            return values().find { it.description == description }
        }
    }

}
