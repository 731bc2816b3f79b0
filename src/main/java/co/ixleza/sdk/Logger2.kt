/*
 * Routes SDK log messages to an in-memory buffer and, when asked, to Android's log, leaving level
 * and buffer storage to Logger3. Every info, warn, error and debug call appends the message to the
 * buffer through Logger3's handler. The console write happens only if the call names a level and
 * the current global level allows it.
 */
package co.ixleza.sdk

import android.os.Handler
import android.util.Log
import co.ixleza.sdk.other.log.ILogObserver
import co.ixleza.sdk.other.log.LogLevel
import co.ixleza.sdk.other.log.LogType

object Logger2 {

    internal val handler: Handler
        get() = Logger3.handler

    /**
     * Sets logging level.
     *
     * @param level - The level for logging to be set
     */
    internal fun setLevel(level: LogLevel) = Logger3.setLevel(level)

    internal fun getCurrentLevel(): LogLevel = getLevel()

    internal fun getLevel(): LogLevel = Logger3.getLevel()

    /**
     * Returns the log observer; none is attached, so this is always null.
     */
    internal fun getObserver(): ILogObserver? {
        Logger3.getObserver()
        return null
    }

    /**
     * Use this method to change debug mode in runtime
     */
    fun updateLevel(level: LogLevel) = setLevel(level)

    internal fun getLogs(): ArrayList<Pair<LogType, String>> = Logger3.getLogBuffer()

    /**
     * Without a level argument, the message only reaches the buffer. With INFO it is printed
     * whenever the global level isn't NONE; with DEBUG, only when the global level is DEBUG.
     */
    internal fun info(message: String, level: LogLevel? = null) {
        postLog(LogType.INFO, message)
        dispatch(false, level, message)
    }

    internal fun warn(message: String, level: LogLevel? = null) {
        postLog(LogType.WARN, message)
        dispatch(false, level, message)
    }

    /**
     * Same routing as info, but a printed message goes to Log.e instead of Log.i.
     */
    internal fun error(message: String, level: LogLevel? = null) {
        postLog(LogType.ERROR, message)
        dispatch(true, level, message)
    }

    internal fun logInfo(isError: Boolean, message: String) {
        if (!(getLevel() == LogLevel.NONE))
            log(isError, message, "WSDK_INFO")
    }

    internal fun debug(message: String, level: LogLevel? = null) {
        postLog(LogType.DEBUG, message)
        dispatch(false, level, message)
    }

    internal fun logDebug(isError: Boolean, message: String) {
        if (getLevel() == LogLevel.DEBUG)
            log(isError, message, "WSDK_DEBUG")
    }

    /**
     * The append is posted rather than done inline, so buffer changes run on the handler's thread.
     * The observer lookup's result is discarded.
     */
    private fun postLog(type: LogType, message: String) {
        handler.post {
            getObserver()
            getLogs().add(type to "$message\n")
        }
    }

    private fun dispatch(isError: Boolean, level: LogLevel?, message: String) {
        when (level) {
            LogLevel.DEBUG -> logDebug(isError, message)
            LogLevel.INFO -> logInfo(isError, message)
            else -> Unit
        }
    }

    /**
     * Every printed line carries the "[WDK] " prefix under the tag the caller chose.
     */
    private fun log(isError: Boolean, message: String, tag: String) {
        val msg = "[WDK] $message"
        if (isError)
            Log.e(tag, msg)
        else
            Log.i(tag, msg)
    }
}
