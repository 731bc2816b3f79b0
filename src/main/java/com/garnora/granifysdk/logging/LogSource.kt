/*
 * Identifies which layer produced a log entry, by a numeric value and a tag.
 */
package com.garnora.granifysdk.logging

enum class LogSource(val value: Int, val tag: String) {
    ANDROID(0, "androidSDK"),
    REACT_NATIVE_ANDROID_MODULE(1, "reactNativeAndroidModule"),
    REACT_NATIVE_TS_API(2, "reactNativeTsApi");

    companion object {
        /**
         * Returns null for any number other than 0, 1 or 2.
         */
        fun fromInt(value: Int): LogSource? {
            return values().find { it.value == value }
        }
    }
}
