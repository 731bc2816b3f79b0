/*
 * Entry point that forwards a message with an explicit source and no context to Logger.
 */
package com.garnora.granifysdk.logging

object SdkLogger {
    fun write(log: String, level: Level, source: LogSource) { Logger.write(log, level, null, source) }
}
