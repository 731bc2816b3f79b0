/*
 * Device types, each keyed by a display identifier.
 */
package com.garnora.granifysdk.models

enum class DeviceType(internal val identifier: String) {
    MOBILE("Mobile"),
    TABLET("Tablet");

    companion object {
        /**
         * Matching ignores case, so "mobile" gives MOBILE, and an unknown string returns null.
         */
        fun fromString(identifier: String): DeviceType? {
            return values().firstOrNull { it.identifier.equals(identifier, ignoreCase = true) }
        }
    }
}
