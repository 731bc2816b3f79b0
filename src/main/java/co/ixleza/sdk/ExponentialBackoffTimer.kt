/*
 * Retries an HTTP task on a background executor, sleeping longer between attempts until a response
 * ends the loop. start stores the callbacks and submits runLoop unless a loop is already running.
 * runLoop sets the shared running flag and clears it on success (the success range or 409), on a
 * server-error-range code, or on 404. Every failed try calls onError, while onInitialError fires
 * only once per start. cancel interrupts the current task and reports an error.
 */
package co.ixleza.sdk

import java.net.HttpURLConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

class ExponentialBackoffTimer(
  private var initialDelayMillis: Long,
  private var maxDelayMillis: Long,
  private var multiplier: Double,
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()
) {
  @Volatile private var onInitialError: (() -> Unit)? = null
  @Volatile private var onError: (() -> Unit)? = null
  @Volatile private var running = AtomicBoolean(false)
  @Volatile private lateinit var currentOnFinalSuccess: (HttpResponse2?) -> Unit
  @Volatile lateinit var currentTask: Future<*>

  /**
   * onInitialError is cleared before it runs, so it fires at most once until start sets it again.
   */
  private fun notifyErrors() {
    onError?.invoke()
    onInitialError?.let {
      onInitialError = null
      it.invoke()
    }
  }

  fun isRunning() = running.get()

  /**
   * Errors are reported only if a task was submitted and has not finished; the flag is cleared
   * either way.
   */
  fun cancel() {
    if (::currentTask.isInitialized && !currentTask.isDone) {
      currentTask.cancel(true)
      notifyErrors()
    }
    running.set(false)
  }

  fun start(
      task: () -> HttpResponse2?,
      onFinalSuccess: (HttpResponse2?) -> Unit,
      onError: () -> Unit,
      onInitialError: () -> Unit
  ) {
    currentOnFinalSuccess = onFinalSuccess
    this.onInitialError = onInitialError
    this.onError = onError
    // When a loop is already running, no new loop starts, but the callbacks above are still
    // replaced, so the running loop uses the new ones.
    if (!running.get()) {
      currentTask = executor.submit(Runnable { runLoop(task) })
    } else {
      Logger3.mainHandler.info("Pusher is busy or events pool is empty")
    }
  }

  /**
   * Example: delay 20000, multiplier 2.0 and maxDelay 30000 give min(40000, 30000) = 30000. A
   * negative result becomes 0.
   */
  fun nextDelay(multiplier: Double, delay: Long, maxDelay: Double): Long =
    min(delay * multiplier, maxDelay).toLong().takeIf { it >= 0 } ?: 0

  private fun waitFor(delay: Long) {
    try {
      Logger3.mainHandler.debug("Scheduling exponential timer with ${TimeUnit.MILLISECONDS.toSeconds(delay)} repeating seconds")
      Thread.sleep(delay)
    } catch (e: InterruptedException) {
      Logger3.mainHandler.error(e.message ?: e.localizedMessage)
    }
  }

  // Repeats the task with a growing delay until it succeeds or returns a code that ends the retries
  private fun runLoop(task: () -> HttpResponse2?) {
    var delay = initialDelayMillis
    Logger3.mainHandler.debug(
      "Scheduling exponential timer with ${TimeUnit.MILLISECONDS.toSeconds(initialDelayMillis)} repeating seconds"
    )
    running.set(true)
    while (running.get()) {
      try {
        // A null response neither waits nor stops the loop; the next try follows at once with a
        // larger delay.
        task()?.let {
          Logger3.mainHandler.debug("Received response with code : ${it.statusCode}")
          if (it.statusCode in EventNames.successRange || it.statusCode == HttpURLConnection.HTTP_CONFLICT) {
            running.set(false)
            currentOnFinalSuccess.invoke(it)
            return
          } else {
            notifyErrors()
            when (it.statusCode) {
              in EventNames.serverErrorRange -> {
                running.set(false)
                return
              }
              HttpURLConnection.HTTP_NOT_FOUND -> {
                running.set(false)
                return
              }
              else -> waitFor(delay)
            }
          }
        }
      } catch (e: Exception) {
        notifyErrors()
        Logger3.mainHandler.error("Error during making request : ${e.message ?: e.localizedMessage}")
        waitFor(delay)
      }
      // The first wait uses initialDelayMillis; each later wait uses the value grown here.
      delay =
        nextDelay(multiplier = multiplier, delay = delay, maxDelay = maxDelayMillis.toDouble())
    }
  }
}
