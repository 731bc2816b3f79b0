package com.solsario.inked.analytics.order

/**
 * Type-safe representation of validated order completed properties.
 *
 * This data class provides a type-safe way to work with validated order completed properties,
 * extracting all fields from their raw Map representation.
 *
 * @property id the order ID (never blank, required)
 * @property revenue the total order revenue price (cleaned format via [com.solsario.inked.analytics.trimPrice], optional)
 * @property orderProducts list of products in the order (each with validated prices, optional)
 *
 * @see validateOrderCompletedFromMap for the validation logic that creates instances
 */
data class OrderCompletedProperties(
    private val id: String,
    private var revenue: String?,
    private val orderProducts: List<OrderProduct>?
) {
    /**
     * Converts properties to a Map for JSON serialization.
     *
     * @return Map with all properties, null values included
     */
    fun toMap(): Map<String, Any?> {
        // A missing product list stays null rather than becoming an empty list.
        val productsList = orderProducts?.map { it.toMap() }
        // All three keys are always present; absent values are written as null, not omitted.
        return buildMap {
            put("id", id)
            put("revenue", revenue)
            put("products", productsList)
        }
    }

    /**
     * As a member extension, this is only callable within this class's scope.
     */
    fun OrderProduct.toMap(): Map<String, Any?> {
        return buildMap {
            put("id", id)
            put("title", title)
            put("url", url)
            put("price", price)
            put("quantity", quantity)
        }
    }

    companion object Factory {
        /**
         * Creates type-safe order completed properties from raw properties map.
         *
         * Validates all properties according to order completed event requirements
         * and returns a typed data structure if valid.
         *
         * @param properties Raw event properties including "id", "revenue", "products" fields
         * @return Result.success with type-safe properties, or Result.failure with validation error
         */
        fun create(properties: Map<String, Any?>): Result<OrderCompletedProperties> {
            // Validation errors come back as Result.failure and are never thrown.
            return validateOrderCompletedFromMap(properties)
        }
    }
}
