package com.solsario.inked.network.api

/**
 * Selects whether executeNetworkRequest returns the final URL or the response body.
 */
enum class RequestType {
    DEEPLINK,
    BEHAVIORAL
}
