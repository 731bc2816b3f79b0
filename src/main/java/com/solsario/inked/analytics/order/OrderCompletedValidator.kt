package com.solsario.inked.analytics.order

import com.solsario.inked.analytics.trimPrice

/**
 * Validates order completed event parameters.
 *
 * The `id` of the order is required and must not be blank.
 * The `revenue` represents the total order price and is optional.
 * The `products` property is optional and is only used when it is a list of products.
 *
 * For each product, the `products.id` is used as given. `products.title`, `products.url`, `products.price`
 * and `products.quantity` are optional.
 *
 * Validation returns a Result with a validated [OrderCompletedProperties] object.
 */
internal object OrderCompletedValidator {

    /**
     * Validates order completed event parameters and returns type-safe properties.
     *
     * Performs validation of order completed parameters including:
     * - Required field validation (id field must be present and non-blank)
     * - Price normalization using [trimPrice] (handles currency symbols, spaces, commas)
     * - List handling for products field
     * - Safe type conversion with error handling
     *
     * @param properties Raw event properties including "id", "revenue" and "products" fields
     * @return Result.success with type-safe properties, or Result.failure with validation error
     */
    fun fromMap(properties: Map<String, Any?>): Result<OrderCompletedProperties> {
        return try {
            // toString accepts non-string ids, so 123 becomes "123".
            val id = properties["id"]?.toString()
            // Throws IllegalArgumentException, which the catch below turns into Result.failure.
            require(!id.isNullOrBlank()) { "Missing required field: id" }

            // For example, "$1,299.99" becomes "1299.99", and "abc" becomes an empty string rather
            // than null.
            val revenue = properties["revenue"]?.toString()?.trimPrice()

            // Anything other than a List, including null, leaves products null.
            val products =
                when (val productsValue = properties["products"]) {
                    is List<*> ->
                        productsValue.mapNotNull { item ->
                            @Suppress("UNCHECKED_CAST")
                            val productMap = item as? Map<String, Any?>

                            // Items that are not maps are dropped, so the result can be shorter
                            // than the input list.
                            if (productMap != null) {
                                // Quantity must parse as an Int: "3" gives 3, while "3.0" or
                                // "three" give null.
                                val orderProduct =
                                    OrderProduct(
                                        id = productMap["id"].toString(),
                                        title = productMap["title"]?.toString(),
                                        url = productMap["url"]?.toString(),
                                        price = productMap["price"]?.toString()?.trimPrice(),
                                        quantity = productMap["quantity"]?.toString()?.toIntOrNull()
                                    )
                                orderProduct
                            } else {
                                null
                            }
                        }

                    else -> null
                }

            Result.success(
                OrderCompletedProperties(
                    id = id,
                    revenue = revenue,
                    orderProducts = products
                )
            )
        } catch (e: Exception) {
            // Any exception, not just a missing id, becomes a failure, so nothing propagates to
            // the caller.
            Result.failure(e)
        }
    }
}
