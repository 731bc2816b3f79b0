/*
 * Serializable endpoint, authorization token and token creation time, kept together.
 */
package com.solsario.inked.data

import kotlinx.serialization.Serializable

@Serializable
data class Authorization(
    val endpoint: String,
    val authorizationToken: String,
    val tokenCreatedAt: Long,
)
