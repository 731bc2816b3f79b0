package com.solsario.inked.analytics.product

/**
 * ProductSearched represents the product searched event.
 *
 * @property query Required: the search query that was executed
 * @property url Optional: url for the search query
 */
data class ProductSearched(
    private val query: String,
    private val url: String?
) {
    /**
     * Converts the ProductSearched to a Map
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "query" to query,
        "url" to url
    )

    /**
     * create rejects a missing or blank query with a failed Result instead of throwing.
     */
    companion object Factory {
        /**
         * Creates a ProductSearched from a map of properties
         */
        fun create(properties: Map<String, Any?>): Result<ProductSearched> =
            validateProductSearchedFromMap(properties)
    }
}
