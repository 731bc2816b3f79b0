/*
 * Request body whose private snake_case properties serialize directly as JSON keys.
 */
package com.solsario.inked.network.request

import kotlinx.serialization.Serializable

@Serializable
internal data class Identity(
    private val api_key: String,
    private val bundle_identifier: String,
)
