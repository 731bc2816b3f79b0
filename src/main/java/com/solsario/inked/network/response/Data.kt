/*
 * Response payload with the behavioral endpoint URL and token; decoding fails if any field is
 * missing.
 */
package com.solsario.inked.network.response

import kotlinx.serialization.Serializable

@Serializable
internal data class Data(
    private val behavioral_enabled: Boolean,
    val behavioral_endpoint_api_token: String,
    val behavioral_endpoint_api_token_identifier: String,
    val behavioral_endpoint_url: String,
    private val company_id: Int
)
