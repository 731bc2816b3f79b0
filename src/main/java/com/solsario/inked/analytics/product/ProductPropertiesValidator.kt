/*
 * Turns an untyped map into ProductProperties for ProductProperties.create and reports problems
 * through Result. Only id is required. Categories become Category objects, and meta may hold at
 * most 20 entries.
 */
package com.solsario.inked.analytics.product

import com.solsario.inked.analytics.trimPrice

/**
 * Internal validator for ProductProperties
 */
internal object ProductPropertiesValidator {
    fun fromMap(properties: Map<String, Any?>): Result<ProductProperties> {
        return try {
            val id = properties["id"]?.toString()?.takeIf { it.isNotBlank() }
                ?: return Result.failure(IllegalArgumentException("Missing required field: id"))

            val title = properties["title"]?.toString()
            val price = properties["price"]?.toString()?.trimPrice()
            val url = properties["url"]?.toString()

            // A value that is not a list gives null categories. List entries that are not maps are
            // dropped, so [map, "x"] yields one Category.
            val categories = (properties["categories"] as? List<*>)?.mapNotNull { category ->
                (category as? Map<String, Any?>)?.let { Category(
                    id = it["id"].toString(),
                    url = it["url"]?.toString(),
                    title = it["title"]?.toString()
                ) }
            }

            // A meta value that is not a map becomes null, which then passes the size check.
            val meta = properties["meta"] as? Map<String, Any?>
            if (!isValidMetaItems(meta)) {
                return Result.failure(IllegalArgumentException("Meta Items exceed the maximum size of 20"))
            }

            Result.success(
                ProductProperties(
                    id = id,
                    title = title,
                    price = price,
                    url = url,
                    categories = categories,
                    meta = meta
                )
            )
        } catch (e: Exception) {
            // Exceptions thrown while reading values come back as failures instead of propagating
            // to the caller.
            Result.failure(e)
        }
    }

    private fun isValidMetaItems(meta: Map<String, Any?>?): Boolean {
        // Null or up to 20 entries passes: 20 is valid and 21 fails.
        return meta == null || meta.size <= 20
    }
}

fun validateProductPropertiesFromMap(properties: Map<String, Any?>): Result<ProductProperties> =
    ProductPropertiesValidator.fromMap(properties)
