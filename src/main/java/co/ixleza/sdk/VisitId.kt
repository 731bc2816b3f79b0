/*
 * Wraps a positive visit id: the factory returns null for zero or negative values, while the
 * constructor throws.
 */
package co.ixleza.sdk

internal data class VisitId private constructor(val value: Long) {
    init {
        if (value <= 0L) throw IllegalArgumentException()
    }

    companion object {
        fun createVisitId(value: Long): VisitId? = if (value > 0L) VisitId(value) else null
    }
}
