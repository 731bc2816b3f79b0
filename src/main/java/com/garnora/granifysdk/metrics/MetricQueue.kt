/*
 * Buffers metrics in two maps keyed by metric key: continuous counts are summed and session counts
 * keep only the latest value. All reads and writes are meant to run inside runSynchronized, which
 * holds the queue's lock while its block runs and hands that block an Accessor bound to this
 * queue. Add also goes through runSynchronized for each insert. A caller drains the queue with
 * flushIfAnyMetrics inside such a block, which empties both maps in one locked step.
 */
package com.garnora.granifysdk.metrics

class MetricQueue {
    private val continuousMetrics = HashMap<String, Metric>()
    private val sessionMetrics = HashMap<String, Metric>()

    fun add(metric: Metric) {
        when (metric.type) {
            Metric.MetricType.CONTINUOUS -> {
                runSynchronized {
                    addContinuousMetric(metric)
                }
            }
            Metric.MetricType.SESSION -> {
                runSynchronized {
                    addSessionMetric(metric)
                }
            }
        }
    }

    /**
     * The lock is this queue instance and is held until block returns, so work done through the
     * accessor inside block cannot interleave with add calls.
     */
    @Synchronized
    fun <T> runSynchronized(block: (Accessor) -> T): T {
        val accessor = MetricQueueAccessor()
        return block(accessor)
    }

    private fun addContinuousMetric(metric: Metric) {
        // The first metric for a key is stored as a copy, since every endpoint's queue gets the
        // same instance, and its count grows in place: adding 2 then 3 leaves one entry of 5.
        val existing = continuousMetrics[metric.key]
        if (existing != null) {
            existing.count += metric.count
        } else {
            continuousMetrics[metric.key] = metric.copy()
        }
    }

    /**
     * Session entries are stored as passed, without a copy, so adding 2 then 3 for one key leaves
     * a single entry of 3.
     */
    private fun addSessionMetric(metric: Metric) {
        sessionMetrics[metric.key] = metric // Replace the value if the key exists
    }

    fun hasContinuousMetrics(): Boolean {
        return continuousMetrics.isNotEmpty()
    }

    fun hasSessionMetrics(): Boolean {
        return sessionMetrics.isNotEmpty()
    }

    fun hasAnyMetrics(): Boolean {
        return hasSessionMetrics() || hasContinuousMetrics()
    }

    /**
     * The values are copied into a new list before the clear, so the returned collection still
     * holds them afterwards.
     */
    private fun flushContinuousMetrics(): Collection<Metric> {
        val result = continuousMetrics.values.toMutableList()
        continuousMetrics.clear() // Clear after flushing
        return result
    }

    private fun flushSessionMetrics(): Collection<Metric> {
        val result = sessionMetrics.values.toMutableList()
        sessionMetrics.clear() // Clear after flushing
        return result
    }

    private inner class MetricQueueAccessor : Accessor {
        override fun addContinuousMetric(metric: Metric) =
            this@MetricQueue.addContinuousMetric(metric)

        override fun addSessionMetric(metric: Metric) = this@MetricQueue.addSessionMetric(metric)

        override fun flushContinuousMetrics() = this@MetricQueue.flushContinuousMetrics()

        override fun flushSessionMetrics() = this@MetricQueue.flushSessionMetrics()

        override fun hasAnyMetrics() = this@MetricQueue.hasAnyMetrics()

        /**
         * Returns null only when both maps are empty; otherwise it drains both, so either
         * collection may be empty, and an immediate second call returns null.
         */
        override fun flushIfAnyMetrics(): MetricsData? {
            if (!hasAnyMetrics()) {
                return null
            }

            return MetricsData(
                continuousMetrics = flushContinuousMetrics(),
                sessionMetrics = flushSessionMetrics()
            )
        }
    }

    interface Accessor {
        fun addContinuousMetric(metric: Metric)

        fun addSessionMetric(metric: Metric)

        fun flushContinuousMetrics(): Collection<Metric>

        fun flushSessionMetrics(): Collection<Metric>

        fun hasAnyMetrics(): Boolean

        fun flushIfAnyMetrics(): MetricsData?
    }
}
