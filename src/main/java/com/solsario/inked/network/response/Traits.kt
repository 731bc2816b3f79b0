/*
 * Response wrapper whose single data key decodes into a nested Data object.
 */
package com.solsario.inked.network.response

import kotlinx.serialization.Serializable

@Serializable
internal data class Traits(
    val data: Data
)
