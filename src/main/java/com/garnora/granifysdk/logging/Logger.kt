/*
 * A process-wide logger that sends messages to a list of endpoints guarded by a fair read/write
 * lock. Callers use write, which captures the calling frame, keeps only the endpoints whose
 * threshold the level meets, builds the message once and hands it to each of them. At first only a
 * DEBUG console endpoint exists. configureLogEndpoints later sets its threshold from the site
 * configuration and appends an HTTP endpoint under the write lock.
 */
package com.garnora.granifysdk.logging

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.requests.matching.log.LogQueuer
import com.garnora.granifysdk.state.State
import kotlinx.serialization.json.JsonElement
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

object Logger {
    /**
     * Kept as a direct reference so that writeToConsole can reach it without searching the list.
     */
    private val ConsoleEndPoint = ConsoleEndPoint(Level.DEBUG)
    var endpoints = arrayListOf<LogEndPoint>(ConsoleEndPoint)
    /**
     * The lock is fair, so a waiting configuration writer is not starved by a stream of log calls.
     */
    var lock = getLock()

    internal fun getLock(): ReentrantReadWriteLock {
        return ReentrantReadWriteLock(true)
    }

    fun write(message: String, level: Level, context: Map<String, JsonElement>? = null, source: LogSource = LogSource.ANDROID) {
        // The frame at index 4 supplies the class, method and line that are reported for this
        // entry.
        val callerStackInfo = Thread.currentThread().stackTrace[4]
        writeToApplicableEndpoints(
            messageBuilder = { message },
            logLevel = level,
            callerStackInfo = callerStackInfo,
            source = source,
            context = context
        )
    }

    /**
     * The lambda is only run if at least one endpoint accepts the level, so expensive messages
     * cost nothing when they are filtered out.
     */
    fun write(message: () -> String, level: Level, context: Map<String, JsonElement>? = null) {
        val callerStackInfo = Thread.currentThread().stackTrace[4]
        writeToApplicableEndpoints(
                messageBuilder = message,
                logLevel = level,
                callerStackInfo = callerStackInfo,
                context = context
        )
    }

    fun writeToConsole(message: String, level: Level = Level.DEBUG, context: String? = null) {
        val callerStackInfo = Thread.currentThread().stackTrace[4]
        // Skips both the lock and the threshold check, so this prints at any level, even when the
        // console threshold is DISABLED.
        ConsoleEndPoint.write(message,
                              level,
                              "${callerStackInfo.className}:${callerStackInfo.methodName}",
                              callerStackInfo.lineNumber,
                              LogSource.ANDROID)
    }

    internal fun configureLogEndpoints(sdkConfig: SDKConfiguration, state: State, volleyRequester: VolleyRequester) {
        // The endpoint is built outside the lock, so only the list change holds up concurrent log
        // calls.
        val httpLogEndpoint = createHTTPLogEndpoint(sdkConfig, state, volleyRequester)
        lock.writeLock().withLock {
            // find the console endpoint by type rather than by index
            endpoints.first { it is ConsoleEndPoint }.threshold = sdkConfig.siteConfiguration.consoleLogLevel
            endpoints.add(httpLogEndpoint)
        }
    }

    private fun createHTTPLogEndpoint(sdkConfig: SDKConfiguration, state: State, volleyRequester: VolleyRequester): HTTPLogEndPoint {
        val logQueuer = LogQueuer(sdkConfig = sdkConfig, state = state, volleyRequester = volleyRequester)
        return HTTPLogEndPoint(sdkConfig.siteConfiguration.httpLogLevel, logQueuer)
    }

    private fun writeToApplicableEndpoints(messageBuilder: () -> String,
                                           logLevel: Level,
                                           callerStackInfo: StackTraceElement,
                                           source: LogSource = LogSource.ANDROID,
                                           context: Map<String, JsonElement>? = null) {
        lock.readLock().withLock {
            // Example: with console at INFO and HTTP at ERROR, a WARN entry reaches only the
            // console.
            val applicableEndPoints = endpoints.filter { it.thresholdMet(logLevel) }
            if (applicableEndPoints.any()) {
                // Built once and shared, so every endpoint gets the same text.
                val message = messageBuilder()
                applicableEndPoints.forEach {
                    it.write(message = message,
                             logLevel = logLevel,
                             function = "${callerStackInfo.className}:${callerStackInfo.methodName}",
                             line = callerStackInfo.lineNumber,
                             source = source,
                             context = context)
                }
            }
        }
    }
}
