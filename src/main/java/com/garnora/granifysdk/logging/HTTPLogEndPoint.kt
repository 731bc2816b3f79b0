/*
 * Sends log entries to a LogQueuer for remote delivery. Each entry carries a text stack trace
 * captured on the calling thread at the time of writing.
 */
package com.garnora.granifysdk.logging

import com.garnora.granifysdk.requests.matching.log.LogQueuer
import kotlinx.serialization.json.JsonElement

internal class HTTPLogEndPoint(override var threshold: Level,
                      private val logQueuer: LogQueuer) : LogEndPoint {

    override fun write(message: String, logLevel: Level, function: String, line: Int, source: LogSource, context: Map<String, JsonElement>?) {
        val stackTrace = stackTrace(function, line)
        // The context is copied into a mutable map before it is queued, and a null context stays
        // null.
        logQueuer.queueRequest(message, logLevel, stackTrace, source, context?.toMutableMap())
    }

    // drop() the first 5 elements on stack trace
    private fun stackTrace(function: String, line: Int): String {
        // The trace is read on the thread that calls write, so its frames show the logging call
        // path, one frame per line.
        return "log " +
                "sent from line $line in function: $function " +
                "\nFull stack trace: \n" +
                Thread.currentThread().stackTrace.drop(5)
                    .joinToString("\n")
    }

}
