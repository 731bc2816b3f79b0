/*
 * Lists the two supported HTTP verbs and maps each one onto Volley's integer method constants.
 */
package com.garnora.granifysdk.requests

import com.android.volley.Request

enum class HttpMethod {
    GET,
    POST;

    fun toVolleyMethod() = when (this) {
        GET -> Request.Method.GET
        POST -> Request.Method.POST
    }
}
