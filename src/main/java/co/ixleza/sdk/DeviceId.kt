/*
 * Wraps a strictly positive Long device identifier with value-based equality. The factory returns
 * null for zero or negative input, and the private constructor also throws
 * IllegalArgumentException for such values.
 */
package co.ixleza.sdk

internal class DeviceId private constructor(val value: Long) {
    init {
        if(value <= 0) {
            throw IllegalArgumentException()
        }
    }

    companion object DeviceIdFactory {
        /**
         * For example, create(0L) and create(-5L) give null, and create(7L) gives a DeviceId.
         */
        fun create(value: Long): DeviceId? =
            if (value > 0L) {
                DeviceId(value)
            }
            else {
                null
            }
    }

    override fun equals(other: Any?): Boolean =
        if (other === this) {
            true
        }
        else if (other !is DeviceId) {
            false
        }
        else {
            value == other.value
        }

    override fun hashCode() =
        value.hashCode()

    override fun toString() =
        "DeviceId(value=$value)"
}
