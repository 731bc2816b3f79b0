/*
 * Wraps a single device app tracking flag and gives it value equality.
 */
package co.ixleza.sdk.models.metrics

internal class OptOutStateReport {
    val deviceAppTracking : Boolean

    constructor(deviceAppTracking: Boolean) {
        this.deviceAppTracking = deviceAppTracking
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptOutStateReport) return false
        if (deviceAppTracking != other.deviceAppTracking) return false
        return true
    }

    /**
     * Hashes true to 1 and false to 0, which stays consistent with equals because equals compares
     * only this flag.
     */
    override fun hashCode(): Int {
        return if (deviceAppTracking) 1 else 0
    }

    override fun toString(): String {
        return "OptOutStateReport(deviceAppTracking=$deviceAppTracking)"
    }
}
