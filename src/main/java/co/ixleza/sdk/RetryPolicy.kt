/*
 * Holds two delay values and a multiplier with defaults; the class is open, so it can be
 * subclassed.
 */
package co.ixleza.sdk

open class RetryPolicy(
        val minDelay: Long = 100_000L,
        val maxDelay: Long = 200_000L,
        val multiplier: Double = 1.5
)
