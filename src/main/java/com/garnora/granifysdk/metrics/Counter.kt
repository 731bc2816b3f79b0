package com.garnora.granifysdk.metrics

/** The Counter object responsible for managing and recording metrics data. */
object Counter {
    /**
     * Stays null until initialize is called; until then count and countOnce drop their metrics.
     */
    private var metricCollector: MetricCollector? = null

    /** Initializes the Counter object with a MetricCollector instance. */
    fun initialize(collector: MetricCollector) {
        // Calling again replaces the collector, so later metrics go only to the new one.
        metricCollector = collector
    }

    /**
     * Accumulates a count for the specified key with a continuous metric type.
     *
     * @param key The key for the metric.
     * @param count The number of occurrences for the metric.
     */
    fun count(
        key: String,
        count: Int = 1,
    ) {
        // Continuous counts are summed per key until flushed: count("a") twice gives one entry of
        // 2.
        metricCollector?.add(key, count, Metric.MetricType.CONTINUOUS)
    }

    /**
     * Records data for the specified key with a session metric type.
     *
     * This method replaces the stored value for the given key.
     *
     * @param key The key for the metric.
     * @param count The number of occurrences for the metric.
     */
    fun countOnce(
        key: String,
        count: Int = 1,
    ) {
        metricCollector?.add(key, count, Metric.MetricType.SESSION)
    }
}
