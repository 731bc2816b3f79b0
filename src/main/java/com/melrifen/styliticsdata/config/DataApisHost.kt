/*
 * Picks the data API address: Production and Staging map to built-in hosts, and Custom returns its
 * string unchanged.
 */
package com.melrifen.styliticsdata.config

sealed class DataApisHost {
    object Production: DataApisHost()
    object Staging: DataApisHost()
    data class Custom(
        val host : String
    ): DataApisHost()

    companion object {
        fun host(dataApisHost: DataApisHost): String = when (dataApisHost) {
            Production -> "data-api.example"
            Staging -> "data-api-staging.example"
            is Custom -> dataApisHost.host
        }
    }
}
