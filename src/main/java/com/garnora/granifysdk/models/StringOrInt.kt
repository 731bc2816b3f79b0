package com.garnora.granifysdk.models

import com.garnora.granifysdk.serializers.StringOrIntSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Union type to serialize either a string or an int.
 */
@Serializable(with = StringOrIntSerializer::class)
sealed class StringOrInt {

    class StringWrapper(val string: String) : StringOrInt() {

        /**
         * Long strings are cut, so toString output is at most 103 characters.
         */
        override fun toString(): String = abbreviated()

        /** Returns the backing string, truncated and followed by "..." if it's
         * longer than the `MAX_TO_STRING_LEN` constant.
         */
        private fun abbreviated(): String =
            if (string.length > MAX_TO_STRING_LEN) {
                // For a 150-character string this gives the first 100 characters plus "...", 103
                // characters in all.
                string.take(MAX_TO_STRING_LEN) + "..."
            } else {
                string
            }

        private companion object {
            // Max length of string to include in toString output
            private const val MAX_TO_STRING_LEN: Int = 100
        }
    }
    class IntWrapper(val int: Int) : StringOrInt() {
        override fun toString(): String = int.toString()
    }

    companion object {
    }
}
