/*
 * Wraps Volley's JSON object request so that every call sends a User-Agent header. The header is
 * built from the SDK label, the platform agent, the device type, the client package name and the
 * code version.
 */
package com.garnora.granifysdk.requests

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.garnora.granifysdk.models.DeviceType
import org.json.JSONObject

class JsonRequest(
    requestDetails: JsonRequestDetails,
    private val deviceType: DeviceType,
    private val clientCodeVersion: String,
    private val clientPackageName: String,
    val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener,
) : JsonObjectRequest(
    /* method = */ requestDetails.method.toVolleyMethod(),
    /* url = */ requestDetails.url,
    /* jsonRequest = */ requestDetails.body,
    /* listener = */ listener,
    /* errorListener = */ errorListener,
) {
    /**
     * Copies the parent's headers into a new mutable map before adding User-Agent, so any existing
     * header of that name is replaced.
     */
    override fun getHeaders(): MutableMap<String, String> =
        super.getHeaders().toMutableMap()
            .apply { put("User-Agent", userAgent) }

    /**
     * Rebuilt on each getHeaders call. If System.getProperty returns null, Kotlin's string
     * concatenation inserts the text null.
     */
    private val userAgent
        get() = "GranifySDK/3.3.0 (" +
                "Android; ${deviceType.identifier}) " +
                System.getProperty("http.agent") + " " +
                "granify-app-$clientPackageName/$clientCodeVersion (granify-enabled-app)"
}
