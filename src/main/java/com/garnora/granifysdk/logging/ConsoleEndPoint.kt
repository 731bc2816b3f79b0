/*
 * Writes log lines to Android logcat. The tag is built from the source, function and line, and the
 * log priority is picked from the level.
 */
package com.garnora.granifysdk.logging

import android.util.Log
import kotlinx.serialization.json.JsonElement

open class ConsoleEndPoint(override var threshold: Level) : LogEndPoint {

    override fun write(message: String, logLevel: Level, function: String, line: Int, source: LogSource, context: Map<String, JsonElement>?) {
        // The source tag is left out for ANDROID messages, so a native call reads as "[Granify]
        // [Cls:fn:12]".
        val tag = if (source != LogSource.ANDROID) "[Granify] [${source.tag}] [${function}:${line}]" else "[Granify] [${function}:${line}]"
        androidLog(logLevel, tag, message)
    }

    private fun androidLog(logLevel: Level, tag: String?, message: String) {
        // CRITICAL shares the error priority with ERROR, CALL is sent at info priority with a
        // prefix, and DISABLED falls to the empty branch, so it prints nothing.
        when (logLevel) {
            Level.WARN -> Log.w(tag, message)
            Level.INFO -> Log.i(tag, message)
            Level.DEBUG -> Log.d(tag, message)
            Level.ERROR -> Log.e(tag, message)
            Level.CRITICAL -> Log.e(tag, message)
            Level.CALL -> Log.i(tag, "[CALL] $message")
            else -> {}
        }
    }

}
