/*
 * Wraps a positive Long ID and compares instances by value. of returns null for zero or negative
 * input, while the private constructor throws IllegalArgumentException for such values.
 */
package co.ixleza.sdk

class WebsiteId private constructor(val value: Long){

    init {
        if (value <= 0) throw java.lang.IllegalArgumentException()
    }

    /**
     * True only for one fixed ID value.
     */
    fun isTestWebsite() = value == 12345L

    companion object {

        @JvmStatic
        fun of(websiteId: Long): WebsiteId? {
            return if (websiteId > 0) WebsiteId(websiteId) else null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebsiteId) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "WebsiteId(value=$value)"
    }
}
