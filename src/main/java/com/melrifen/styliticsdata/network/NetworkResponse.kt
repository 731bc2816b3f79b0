package com.melrifen.styliticsdata.network

import okhttp3.Headers

/**
 * Sealed, so a when over the three outcomes needs no else branch.
 */
sealed class NetworkResponse<T : Any> {

    /**
     * Success response with body
     */
    class Success<T : Any> constructor(
        val body: T?,
        val headers: Headers
    ) :
        NetworkResponse<T>()

    /**
     * Failure response with body
     */
    class ApiError<T : Any> constructor(
        val headers: Headers,
        val error: String
    ) :
        NetworkResponse<T>()

    /**
     * Failure carrying the thrown exception
     */
    class NetworkError<T : Any> constructor(
        val throwable: Throwable
    ) : NetworkResponse<T>()
}
