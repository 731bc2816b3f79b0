package com.solsario.inked.analytics.product

/**
 * Category represents a product category.
 *
 * @property id Required: unique identifier for the category
 * @property title Optional: human-readable category name
 * @property url Optional: category URL
 */
data class Category(
    val id: String,
    val title: String?,
    val url: String?
) {
    /**
     * Converts the Category to a Map
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "title" to title,
        "url" to url
    )

    /**
     * create goes through validateFromMap, so a missing or blank id gives a failed Result instead
     * of throwing.
     */
    companion object Factory {
        /**
         * Creates a Category from a map of properties
         */
        fun create(properties: Map<String, Any?>): Result<Category> =
            validateFromMap(properties)
    }
}
