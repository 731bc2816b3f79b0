package com.solsario.inked.analytics.product

/**
 * ProductProperties represents the properties of a product, with an optional meta field.
 */
data class ProductProperties(
    private val id: String,
    private val title: String?,
    private var price: String?,
    private val url: String?,
    private val categories: List<Category>?,
    private val meta: Map<String, Any?>?
) {
    /**
     * Converts the ProductProperties to a Map
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "title" to title,
        "price" to price,
        "url" to url,
        "categories" to categories?.map {
            // Categories use the same keys as Category.toMap, so the output holds only maps, lists
            // and plain values.
            mapOf(
                "id" to it.id,
                "title" to it.title,
                "url" to it.url
            )
        },
        "meta" to meta
    )

    /**
     * create applies the id and meta checks from validateProductPropertiesFromMap; the constructor
     * applies neither.
     */
    companion object Factory {
        /**
         * Creates a ProductProperties from a map of properties
         */
        fun create(properties: Map<String, Any?>): Result<ProductProperties> =
            validateProductPropertiesFromMap(properties)
    }
}
