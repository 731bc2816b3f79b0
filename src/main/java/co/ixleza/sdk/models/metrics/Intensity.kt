/*
 * Mutable accumulator of sum, count and max, all starting at zero, with value equality across the
 * three fields.
 */
package co.ixleza.sdk.models.metrics

internal class Intensity(var sum: Int = 0, var count: Int = 0, var max: Int = 0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Intensity) return false
        if (sum != other.sum) return false
        if (count != other.count) return false
        if (max != other.max) return false
        return true
    }

    /**
     * Folds the fields as (31 * sum + count) * 31 + max, so sum 10, count 2 and max 6 give 9678.
     */
    override fun hashCode(): Int {
        var result = sum.hashCode()
        result = 31 * result + count.hashCode()
        result = 31 * result + max.hashCode()
        return result
    }

    override fun toString(): String {
        return "Intensity(sum=$sum, count=$count, max=$max)"
    }
}
