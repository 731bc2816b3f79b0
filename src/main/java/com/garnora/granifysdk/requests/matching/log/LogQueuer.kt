/*
 * Builds a one-entry log payload and posts it to the matching server's log endpoint through
 * VolleyRequester. queueRequest turns the arguments into a LogRequestModel, nests its JSON under a
 * "logs" array, targets the site's matching server address, and hands the request to Volley with a
 * LogResponseDeserializer. Logger::writeToConsole and an empty lambda are passed as the two
 * callbacks.
 */
package com.garnora.granifysdk.requests.matching.log

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.LogSource
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.requests.JsonPostRequestDetails
import com.garnora.granifysdk.requests.VolleyRequester
import com.garnora.granifysdk.state.State
import kotlinx.serialization.json.JsonElement
import org.json.JSONArray
import org.json.JSONObject

internal class LogQueuer(private val sdkConfig: SDKConfiguration, private val state: State, private val volleyRequester: VolleyRequester) {

    fun queueRequest(message: String, logLevel: Level, stack: String, source: LogSource, context: MutableMap<String, JsonElement>? = null) {
        val data = createRequestBody(message, logLevel, stack, source, context)
        val request = JsonPostRequestDetails(url(), data)
        val modelDeserializer = LogResponseModel.LogResponseDeserializer()
        volleyRequester.queueRequest(request, modelDeserializer, Logger::writeToConsole, { })
    }

    private fun createRequestBody(message: String, logLevel: Level, stack: String, source: LogSource, context: MutableMap<String, JsonElement>? = null): JSONObject {
        val logs = listOf(LogRequestModel(message, logLevel, stack, sdkConfig, state, source, context).toJSONObject())
        // The body always has the shape {"logs":[entry]} with exactly one element, even though the
        // field is an array.
        return JSONObject().put("logs", JSONArray(logs))
    }

    private fun url(): String {
        // The address is read from sdkConfig on every call rather than cached, and "/log" is
        // appended as is.
        var url = sdkConfig.siteConfiguration.matchingServerAddress
        url += "/log"
        return url
    }
}
