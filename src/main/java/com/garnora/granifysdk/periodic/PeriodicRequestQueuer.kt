package com.garnora.granifysdk.periodic

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Sends an API request at a fixed interval delay with a distinct period. The request is queued until the previous request is completed
*/
abstract class PeriodicRequestQueuer(
    private val initial_delay_seconds: Long,
    private val delay_period_seconds: Long,
    private var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
) {
    /**
     * Only start() sets this, so after stop() a second start() is ignored and resume() is the way
     * back.
     */
    private var started = false

    /**
     * Starts the queuer with an initial delay; subsequent delays are a fixed amount of time in between
     */
    fun start() {
        if (started) {
            Logger.write({ "${this::class.java.simpleName}: start() ignored; already started" }, Level.DEBUG)
            return
        }
        Logger.write({ "${this::class.java.simpleName}: starting" }, Level.DEBUG)
        schedule()
        started = true
    }

    /**
     * Resumes the queuer, creating a new executor if no executor is running.
     */
    fun resume() {
        // An executor that is still running is left alone, so resume() only acts after stop().
        if (!executor.isShutdown) {
            Logger.write({ "${this::class.java.simpleName}: resume() ignored; executor already running" }, Level.DEBUG)
            return
        }
        Logger.write({ "${this::class.java.simpleName}: resuming with new executor" }, Level.DEBUG)
        executor = Executors.newSingleThreadScheduledExecutor()
        schedule()
    }

    /**
     * Stops the queuer
     */
    fun stop() {
        if (executor.isShutdown) {
            Logger.write({ "${this::class.java.simpleName}: stop() ignored; executor already stopped" }, Level.DEBUG)
            return
        }
        Logger.write({ "${this::class.java.simpleName}: stopping" }, Level.DEBUG)
        // This interrupts a request in progress and drops the schedule. A shut-down executor is
        // never reused; resume() replaces it.
        executor.shutdownNow()
    }

    /**
     * Schedules the periodic request, replacing the executor if it was shut down
     */
    private fun schedule() {
        // This covers an executor passed in already shut down.
        if (executor.isShutdown) {
            Logger.write({ "${this::class.java.simpleName}: Executor was shutdown, creating a new one" }, Level.DEBUG)
            executor = Executors.newSingleThreadScheduledExecutor()
        }
        // Each delay starts when the previous run ends, so runs never overlap. With 5 and 10
        // seconds and 3-second requests, runs start at 5, 18 and 31.
        executor.scheduleWithFixedDelay(
            this::queueRequestWithErrorHandling,
            initial_delay_seconds,
            delay_period_seconds,
            TimeUnit.SECONDS
        )
    }

    /**
     * Queues the request with a try-catch block to handle exceptions.
     */
    private fun queueRequestWithErrorHandling() {
        // An exception escaping a run would cancel every later run, so it is caught here.
        executeWithExceptionHandling {
            queueRequest()
        }
    }

    protected fun executeWithExceptionHandling(process: () -> Unit) {
        // Only Exception is caught; an Error still escapes and ends the schedule.
        try { process() }
        catch (e: Exception) {
            Logger.write("${this::class.java.simpleName} execution failed due to exception: ${e.stackTraceToString()}", Level.ERROR)
        }
    }

    protected abstract fun queueRequest()
}
