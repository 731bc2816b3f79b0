/*
 * Gates SDK work on an activation state and runs it on a background processor, one block at a time
 * when the default single-thread pool is used. Callers hand blocks to invokeBlockIfActivated or
 * invokeBlockIfNotActivated, and process checks the state on the worker thread when the block
 * runs, not when it is submitted. A block whose state does not match is dropped and reported
 * through onError, and a block that throws shuts the SDK down. While the state is SHUTDOWN,
 * whether from deactivate, a thrown exception or the default pool rejecting work, blocks only
 * repeat the shutdown handling.
 */
package com.garnora.granifysdk.processor

import com.garnora.granifysdk.ActivatedSDKContext
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.metrics.Counter
import com.garnora.granifysdk.models.ErrorType

internal class SDKProcessor(private val backgroundProcessor: BackgroundProcessor? = null) {
    private var activatedContext: ActivatedSDKContext? = null
    var onError: ((ErrorType, String) -> Unit)? = null

    /**
     * Reads are synchronized on this instance, as are activate and handleShutdown, which do all
     * the writes, so the worker thread sees a state set from another thread.
     */
    @get:Synchronized
    var activationState = SDKActivationState.INACTIVE
        private set
    /**
     * Built on first access, so the default pool exists only once work is submitted or deactivate
     * is called; the default pool's rejection handler calls handleShutdown.
     */
    private val internalProcessor: BackgroundProcessor by lazy {
        backgroundProcessor ?: ThreadPoolBackgroundProcessor { handleShutdown() }
    }

    /**
     * Sets ACTIVE unconditionally, even out of SHUTDOWN; blocks already queued see the new state
     * when they run.
     */
    @Synchronized
    fun activate(activatedSDKContext: ActivatedSDKContext) {
        Logger.write({ "SDKProcessor: activating" }, Level.DEBUG)
        activationState = SDKActivationState.ACTIVE
        activatedContext = activatedSDKContext
        Logger.write({ "SDKProcessor: activation complete" }, Level.DEBUG)
    }

    /**
     * Marks SHUTDOWN before stopping the pool, so any block still reaching process only repeats
     * the shutdown handling.
     */
    fun deactivate() {
        Logger.write({ "SDKProcessor: deactivating" }, Level.DEBUG)
        handleShutdown()
        internalProcessor.shutdownNow()
        Logger.write({ "SDKProcessor: deactivation complete" }, Level.DEBUG)
    }

    fun invokeBlockIfActivated(block: (ActivatedSDKContext) -> Unit) {
        process(
            {
                // If the context is null although the state matched, the block is skipped
                // silently, with no error callback.
                activatedContext?.let { context ->
                    block(context)
                }
            },
            SDKActivationState.ACTIVE,
            StateError(
                ErrorType.SDK_NOT_ACTIVATED,
                "Operation requiring active Granify SDK attempted prior to activation"
            )
        )
    }

    fun invokeBlockIfNotActivated(block: () -> Unit) {
        process(
            block,
            SDKActivationState.INACTIVE,
            StateError(
                ErrorType.SDK_ALREADY_ACTIVATED,
                "Operation requiring an inactive Granify SDK attempted after activation"
            )
        )
    }

    private fun process(
        block: () -> Unit,
        expectedState: SDKActivationState,
        unexpectedStateError: StateError
    ) {
        internalProcessor.execute {
            // Read once, so the when and the comparison act on the same value even if another
            // thread changes the state in between.
            val state = activationState
            when (state) {
                SDKActivationState.SHUTDOWN -> handleShutdown()
                else -> {
                    if (state == expectedState) {
                        tryBlock(block)
                    } else {
                        // Example: invokeBlockIfNotActivated after activate finds ACTIVE instead
                        // of INACTIVE, so the block is dropped and SDK_ALREADY_ACTIVATED goes to
                        // onError.
                        unexpectedStateError.let {
                            invokeSubscribeErrorCallback(it.type, it.message)
                        }
                    }
                }
            }
        }
    }

    private fun tryBlock(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            // Any exception from a block shuts the whole SDK down instead of failing only that
            // call.
            shutDownDueToException(e)
        }
    }

    @Synchronized
    internal fun handleShutdown() {
        Logger.write({ "SDKProcessor: handling shutdown (from state $activationState)" }, Level.DEBUG)
        activationState = SDKActivationState.SHUTDOWN
        // Stops the context's matchQueuer, if any, before the context is released.
        activatedContext?.let { it.matchQueuer?.stop() }
        activatedContext = null
        Logger.write(
            "Granify SDK has been shut down. No further API calls will be processed.",
            Level.WARN
        )
    }

    /**
     * Catches metric failures so they do not abort the shutdown handling.
     */
    private fun sendShutdownMetric(metricType: String) {
        try {
            Counter.count(metricType)
        } catch (e: Exception) {
            Logger.writeToConsole(
                "Exception in shutdown metric counting: ${e.stackTraceToString()}",
                Level.CRITICAL
            )
        }
    }

    fun shutDownDueToException(e: Exception) {
        try {
            sendShutdownMetric("sdkshutdownduetoexc")
            val errorMessage = "An error occurred. Shutting down Granify SDK. ${e.stackTraceToString()}"
            Logger.write(errorMessage, Level.ERROR)
            // When reached from tryBlock this runs on the worker thread, so the pool is stopped
            // from inside its own running task; the error callback is still invoked afterwards.
            deactivate()
            invokeSubscribeErrorCallback(ErrorType.SDK_SHUTDOWN, errorMessage)
        } catch (e2: Exception) {
            sendShutdownMetric("sdkexcinshutdownhandler")
            val initialErrorMessage = "Exception causing sdk shutdown occurred: ${e.stackTraceToString()}"
            Logger.writeToConsole(initialErrorMessage, Level.CRITICAL)
            Logger.writeToConsole(
                "Fatal exception in 'shutDownDueToException' handling: ${e2.stackTraceToString()}",
                Level.CRITICAL
            )
        }
    }

    private fun invokeSubscribeErrorCallback(errorType: ErrorType, message: String) {
        // A non-null callback returns Unit, so the logging branch runs only when onError is null.
        onError?.invoke(errorType, message)
            ?: Logger.write(
                "Error callback not provided; unable to propagate error: \n\t$message",
                Level.INFO
            )
    }

    private data class StateError(val type: ErrorType, val message: String)
}
