package com.solsario.inked.network.interceptor

import com.solsario.inked.utils.log.AppLogger
import java.io.IOException
import java.util.Random
import kotlin.math.min
import kotlin.math.roundToLong
import okhttp3.Interceptor
import okhttp3.Response

val logger = AppLogger()

/**
 * maxAttempts counts the first try.
 */
class RetryInterceptor(private val maxAttempts: Int, private val initialDelayMs: Long, private val maxDelayMs: Long) :
    Interceptor {

    private fun retryRequired(response: Response): Boolean {
        if (response.code < 400) {
            return false
        }
        return when (response.code) {
            // Only timeouts, rate limiting and transient server errors are retried.
            408, 500, 502, 503, 504, 429 -> true
            else -> false
        }
    }

    private val random = Random()

    private val expBackOffFactor = 2


    private val expBackOffJitter = 0.1


    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var delay = initialDelayMs
        var attempt = 1

        while (true) {
            var response: Response? = null
            try {
                response = chain.proceed(request)
            } catch (e: IOException) {
                logger.log(1, " $e")
            }
            // An IOException leaves response null, which is retried like a retryable code.
            if (response == null || retryRequired(response)) {
                // On the last attempt a failed HTTP response is returned as is; only a missing
                // response becomes an IOException.
                if (attempt == maxAttempts) {
                    if (response != null) {
                        return response
                    }
                    logger.log(1, "Request ${request.url} failed")
                    throw IOException("Request ${request.url} failed")
                }
                logger.log(
                    1,
                    when (response) {
                        null -> "Request ${request.method} ${request.url} failed, attempt=$attempt, will retry in $delay ms"
                        else ->
                            "Request ${request.method} ${request.url} failed: HTTP code ${response.code}, attempt=$attempt, will retry in $delay ms"
                    }
                )
                // An initialDelayMs of 0 stays 0 after doubling and jitter, so retries follow
                // immediately.
                if (delay != 0L) {
                    // Blocks the thread running the interceptor chain.
                    Thread.sleep(delay)
                }
                delay = min(delay * expBackOffFactor, maxDelayMs)
                // With 100 ms initial and 1000 ms max, waits are 100, then 200±20, then 400±40.
                // Jitter comes after the cap, so a wait can exceed maxDelayMs by 10%.
                val jitter = ((random.nextDouble() * 2 - 1) * delay * expBackOffJitter).roundToLong()
                delay += jitter
                // The failed response is closed before the next proceed.
                response?.close()
            } else return response
            attempt++
        }
    }

}
