/*
 * Pairs an average with a maximum. Both are private and set once in the constructor, and equality
 * covers both fields.
 */
package co.ixleza.sdk.models.metrics

internal class EventsTrafficIntensity {
    private val average: Int
    private val max: Int

    constructor(average: Int, max: Int) {
        this.average = average
        this.max = max
    }

    override fun toString(): String {
        return "{ average: $average, max: $max }"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventsTrafficIntensity) return false
        if (average != other.average) return false
        if (max != other.max) return false
        return true
    }

    /**
     * Computes 31 * average + max. For example, average 3 and max 7 give 100, and equal objects
     * always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = average.hashCode()
        result = 31 * result + max.hashCode()
        return result
    }
}
