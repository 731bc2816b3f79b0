/*
 * Builds a Category from an untyped map and reports problems through Result rather than by
 * throwing. Category.create reaches fromMap through validateFromMap.
 */
package com.solsario.inked.analytics.product

/**
 * Internal validator for Category
 */
internal object CategoryValidator {
    fun fromMap(properties: Map<String, Any?>): Result<Category> {
        return try {
            // A missing, null or blank id such as "  " fails. Any other value is turned into an
            // untrimmed string, so 42 becomes "42".
            val id = properties["id"]?.toString()?.takeIf { it.isNotBlank() }
                ?: return Result.failure(IllegalArgumentException("Missing required field: id"))

            val title = properties["title"]?.toString()
            val url = properties["url"]?.toString()

            Result.success(
                Category(
                    id = id,
                    title = title,
                    url = url
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

fun validateFromMap(properties: Map<String, Any?>): Result<Category> =
    CategoryValidator.fromMap(properties)
