/*
 * Forwards to OrderCompletedValidator.fromMap under a fixed JVM class name.
 */
@file:JvmName("OrderCompletedValidatorKt")

package com.solsario.inked.analytics.order

fun validateOrderCompletedFromMap(properties: Map<String, Any?>): Result<OrderCompletedProperties> =
    OrderCompletedValidator.fromMap(properties)
