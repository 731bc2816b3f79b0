/*
 * Mutable pair of success and failed counters. It has value equality over both counts, and
 * toString renders it as { success: x, failed: y }.
 */
package co.ixleza.sdk.models.metrics

internal class EventsTrafficAttemptsReport {
    var success: Int
    var failed: Int

    constructor(success: Int, failed: Int) {
        this.success = success
        this.failed = failed
    }

    override fun toString(): String {
        return "{ success: $success, failed: $failed }"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventsTrafficAttemptsReport) return false
        if (success != other.success) return false
        if (failed != other.failed) return false
        return true
    }

    /**
     * Combines the counts as 31 * success + failed, so success 2 and failed 1 give 63.
     */
    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + failed.hashCode()
        return result
    }
}
