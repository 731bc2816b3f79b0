/*
 * Holds the URL, verb and optional JSON body of a request. Two details are equal when all three
 * match, whatever their subclass.
 */
package com.garnora.granifysdk.requests

import org.json.JSONObject

abstract class JsonRequestDetails(
    val url: String,
    val method: HttpMethod,
    val body: JSONObject?,
) {
    override fun equals(other: Any?): Boolean =
        other is JsonRequestDetails && url == other.url && method == other.method && body == other.body

    /**
     * Combines the same three fields as equals with the multiply-by-31 scheme, using 0 for a
     * missing body.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }
}
