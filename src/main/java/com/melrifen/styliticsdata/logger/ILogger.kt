/*
 * A contract for log sinks that Logger forwards messages to.
 */
package com.melrifen.styliticsdata.logger

interface ILogger {
    fun log(message: String, logType: LogType, label: String, throwable: Throwable?)
}
