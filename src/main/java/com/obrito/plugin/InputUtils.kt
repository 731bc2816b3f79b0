package com.obrito.plugin

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import com.obrito.plugin.utility.SypiLog

/**
 * Replaces any existing filters on the field.
 */
fun EditText.limitInputLength(maxLength: Int, minLength: Int = 0) {
    filters = arrayOf(object : InputFilter {
        override fun filter(src: CharSequence?, srcBegin: Int, srcEnd: Int, dest: Spanned?, dstBegin: Int, dstEnd: Int): CharSequence? {
            try {
                // Counts dest without the replaced range, plus the inserted src. With dest "abcd" and
                // maxLength 5, inserting "ef" gives 6 and is rejected.
                val input = dest.toString().length - (dstEnd - dstBegin) + (srcEnd - srcBegin)
                return if (minLength <= input && input <= maxLength) {
                    // null accepts the edit and "" rejects it.
                    null
                } else {
                    ""
                }
            } catch (ex: Exception) {
                SypiLog.logStackTrace(ex)
            }
            return ""
        }
    })
}

fun String.spaceBetweenChars(): String {
    // "abc" becomes "a b c".
    return toCharArray().joinToString(" ")
}
