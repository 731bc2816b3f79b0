/*
 * Collects SDK health metrics, keeps counters in SharedPrefsStore and assembles them into a
 * MetricsReport on request. Errors take one of two routes. Errors flagged for the heartbeat are
 * appended to a stored comma-separated list that readErrorList reads back. All other errors go to
 * the MetricsSink, and are held in memory until setErrorSink supplies one and flushMetrics or the
 * next recordError delivers them.
 */
package co.ixleza.sdk

import co.ixleza.sdk.models.metrics.DeviceMetricsReport
import co.ixleza.sdk.models.metrics.EventsTrafficAttemptsReport
import co.ixleza.sdk.models.metrics.EventsTrafficIntensity
import co.ixleza.sdk.models.metrics.MetricsReport
import co.ixleza.sdk.models.metrics.OptOutStateReport
import co.ixleza.sdk.models.metrics.SdkErrorMetric
import co.ixleza.sdk.models.metrics.UserMetricsReport
import co.ixleza.sdk.models.metrics.getFormattedValue
import kotlin.math.max

internal class MetricsCollector(private val locator: ServiceLocator) : ErrorReporter {

    /**
     * Null until setErrorSink is called; while it is null, non-heartbeat errors collect in
     * pendingErrors.
     */
    private var errorSink: MetricsSink? = null
    private val pendingErrors = mutableListOf<SdkErrorMetric>()

    override fun setErrorSink(sink: MetricsSink?) {
        errorSink = sink
    }

    override fun flushMetrics() {
        // With no sink this returns and keeps the buffer for a later flush.
        val reporter = errorSink ?: return
        // Taking a snapshot and then clearing means each buffered metric is delivered once, and
        // the buffer is already empty when the sink calls run.
        val toFlush = pendingErrors.toList()
        pendingErrors.clear()
        toFlush.forEach { metric ->
            if (metric.getKey() == "success_device_id_created") {
                reporter.reportDeviceIdCreated()
            } else {
                reporter.reportError(metric)
            }
        }
    }

    private fun getIntensity() = (locator.getStorage() as SharedPrefsStore).getNetworkIntensity()

    override fun getTrafficIntensity(): EventsTrafficIntensity {
        val requestIntensity = getIntensity()
        return requestIntensity?.let {
            // The average uses integer division, so a sum of 7 over a count of 2 gives 3. A zero
            // count yields 0 instead of dividing, and a missing record gives (0, 0).
            val average = if (it.getCount() != 0) {
                it.getSum() / it.getCount()
            } else {
                0
            }
            EventsTrafficIntensity(average, it.getMax())
        } ?: EventsTrafficIntensity(0, 0)
    }

    override fun getLastSendTime(): Long = (locator.getStorage() as SharedPrefsStore).getNetworkState(0L)

    private fun getDeviceId() = (locator.getInfoService(30) as SessionManager).getOsVersion() ?: "undefined"

    /**
     * The report is built and passed to onResult synchronously on the calling thread.
     */
    override fun collectReport(onResult: (MetricsReport) -> Unit) = onResult(
        MetricsReport(
            OptOutStateReport((locator.getStorage() as SharedPrefsStore).getInfo()),
            UserMetricsReport(
                getTrafficIntensity(),
                getAttemptsReport(),
                readErrorList()
            ),
            DeviceMetricsReport(getLastSendTime(), getDeviceId())
        )
    )

    /**
     * Adds to the stored total, which is read with a default of 0; for example, 1500 stored plus
     * 250 stores 1750.
     */
    override fun addElapsedTime(elapsedTime: Long) {
        (locator.getStorage() as SharedPrefsStore).setNetworkState(getLastSendTime() + elapsedTime)
    }

    override fun recordIntensity(attempts: Int) {
        val requestIntensity = getIntensity()
        // Each call counts one sample, raises max if needed and adds to sum. For example, count 2,
        // max 5, sum 7 with attempts 3 becomes 3, 5, 10, and that is written back.
        requestIntensity.setCount(requestIntensity.getCount() + 1)
        val count = requestIntensity.getCount()
        val max = requestIntensity.getMax()
        requestIntensity.setMax(max(max, attempts))
        requestIntensity.setSum(requestIntensity.getSum() + attempts)

        (locator.getStorage() as SharedPrefsStore).setNetworkIntensity(requestIntensity)
    }

    override fun recordAttempt(success: Boolean) {
        val attemptsReport = getAttemptsReport()

        if (success) {
            attemptsReport.setSuccess(attemptsReport.getSuccess() + 1)
        } else {
            attemptsReport.setFailed(attemptsReport.getFailed() + 1)
        }

        // Stored as successes then failures joined by ", ", for example "4, 1", which getResults
        // splits and trims back to [4, 1].
        val counts = arrayListOf(attemptsReport.getSuccess(), attemptsReport.getFailed())

        (locator.getStorage() as SharedPrefsStore).setPostResult(counts.joinToString())
    }

    override fun getAttemptsReport(): EventsTrafficAttemptsReport {
        val counts = getResults()
        // A missing stored string gives (0, 0); otherwise the first entry is successes and the
        // second is failures.
        return if (counts.isNullOrEmpty()) {
            EventsTrafficAttemptsReport(0, 0)
        } else {
            EventsTrafficAttemptsReport(counts[0], counts[1])
        }
    }


    private fun getResults(): ArrayList<Int>? {
        val resultsString = (locator.getStorage() as SharedPrefsStore)
            .getPostResult("")
        return if (!resultsString.isNullOrEmpty()) {
            ArrayList(
                resultsString.split(",").map { string -> string.trim().toInt() })
        } else null
    }

    override fun recordError(error: SdkErrorMetric) {
        // Heartbeat errors are appended to the stored list as formatted strings; an empty list is
        // replaced by the single new entry.
        if (error.getNeedsSaveToHeartbeat()) {
            val errorList = readErrorList()
            if (errorList.isNotEmpty()) {
                errorList.add(error.getFormattedValue())
                (locator.getStorage() as SharedPrefsStore).setSdkErrors(errorList.joinToString())
            } else {
                (locator.getStorage() as SharedPrefsStore)
                    .setSdkErrors(error.getFormattedValue())
            }
        } else {
            val reporter = errorSink
            if (reporter != null) {
                // Buffered errors are delivered before the new one, in the order they were
                // recorded.
                val toFlush = pendingErrors + error
                pendingErrors.clear()
                toFlush.forEach { metric ->
                    if (metric.getKey() == "success_device_id_created") {
                        reporter.reportDeviceIdCreated()
                    } else {
                        reporter.reportError(metric)
                    }
                }
            } else {
                // Until a sink is set, keep the error for later; at most ten are kept.
                if (pendingErrors.size > 9) pendingErrors.removeAt(0)
                pendingErrors.add(error)
            }
        }
    }

    override fun readErrorList(): ArrayList<String> {
        val resultsString = (locator.getStorage() as SharedPrefsStore)
            .getSdkErrors("")
        return if (!resultsString.isNullOrEmpty()) {
            // Entries are split on commas only; an empty or missing string gives an empty list.
            ArrayList(resultsString.split(","))
        } else arrayListOf()
    }
}
