/*
 * Writes log messages to Android's logcat. The log type maps to a logcat priority, and the label
 * becomes the logcat tag. When a throwable is given, the location of its top stack frame is added
 * to the end of the message.
 */
package com.melrifen.styliticsdata.logger

import android.util.Log

internal object ConsoleLogger : ILogger {

    override fun log(
        message: String,
        logType: LogType,
        label: String,
        throwable: Throwable?
    ) {
        Log.println(
            getAndroidLogPriority(logType),
            label,
            formatMessage(message, throwable)
        )
    }

    /**
     * The when has no else branch, so adding a LogType value forces a new mapping here.
     */
    private fun getAndroidLogPriority(logType: LogType): Int =
        when (logType) {
            LogType.DEBUG -> Log.DEBUG
            LogType.ERROR -> Log.ERROR
        }

    private fun formatMessage(message: String, throwable: Throwable?): String {
        // With no throwable the message is returned unchanged. Otherwise "Failed" becomes "Failed,
        // FileName: A.kt, MethodName: run, LineNumber: 12".
        val errorMessage = message + (throwable?.run {
            ", ${getStackTraceString(this)}"
        }
            ?: "")
        return errorMessage
    }

    private fun getStackTraceString(throwable: Throwable): String {
        // Only the innermost frame, where the throwable was created, is reported.
        val stackTraceElement = throwable.stackTrace[0]
        return "FileName: ${stackTraceElement.fileName}, MethodName: ${stackTraceElement.methodName}, " +
                "LineNumber: ${stackTraceElement.lineNumber}"
    }
}
