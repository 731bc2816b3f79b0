/*
 * Builds a ProductSearched event from an untyped map for ProductSearched.create and returns a
 * Result. Query is required and url is optional.
 */
package com.solsario.inked.analytics.product

/**
 * Internal validator for ProductSearched events
 */
internal object ProductSearchedValidator {
    fun fromMap(properties: Map<String, Any?>): Result<ProductSearched> {
        return try {
            // A missing, null or blank query fails before construction, and the early return exits
            // fromMap with that failure.
            val query = properties["query"]?.toString()?.takeIf { it.isNotBlank() }
                ?: return Result.failure(IllegalArgumentException("Missing required field: query"))

            val url = properties["url"]?.toString()

            Result.success(
                ProductSearched(
                    query = query,
                    url = url
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

fun validateProductSearchedFromMap(properties: Map<String, Any?>): Result<ProductSearched> =
    ProductSearchedValidator.fromMap(properties)
