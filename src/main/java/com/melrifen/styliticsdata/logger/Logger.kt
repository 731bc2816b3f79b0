/*
 * Routes log calls to a given ILogger and fills in a default label when the caller gives none.
 */
package com.melrifen.styliticsdata.logger

import com.melrifen.styliticsdata.config.ConfigManager

internal object Logger {

    /**
     * Holds ConsoleLogger only when debug logs are enabled in config, and null otherwise, so
     * callers must null-check it before passing it to log.
     */
    @JvmField
    val logger: ILogger? = if (ConfigManager.enableDebugLogs()) ConsoleLogger else null

    fun log(
        logger: ILogger,
        label: String?,
        message: Any?,
        throwable: Throwable?,
        logType: LogType
    ) {
        // A null message is logged as the text "null", because Any?.toString() returns that.
        logger.log(
            message.toString(),
            logType,
            label ?: getLabelFromStack(),
            throwable
        )
    }

    private fun getLabelFromStack(): String {
        // Builds the label from the top frame of a fresh Throwable and falls back to "Unknown" if
        // there is no frame.
        val stackTraceElement = Throwable().stackTrace.getOrNull(0)
        return stackTraceElement?.let { createStackElementLabel(it) } ?: "Unknown"
    }

    private fun createStackElementLabel(stackTraceElement: StackTraceElement): String {
        val className = stackTraceElement.className
        // Keeps the simple class name, so "a.b.Foo" becomes "Foo".
        return className.substringAfterLast(".")
    }
}
