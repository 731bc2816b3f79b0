/*
 * Sends JSON requests through one Volley queue, either blocking until a reply arrives or passing
 * the reply to a callback later. Both paths wrap the details in a JsonRequest that carries device
 * and app identity. Both then turn the JSON reply into a model through the caller's Deserializer.
 * Timeouts, HTTP errors and decoding failures go to the caller-supplied logger instead of being
 * thrown, and show up as null or as a skipped callback.
 */
package com.garnora.granifysdk.requests

import android.content.Context
import com.android.volley.ClientError
import com.android.volley.RequestQueue
import com.android.volley.ServerError
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.garnora.granifysdk.extensions.screen
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.models.DeviceType
import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class VolleyRequester(
    applicationContext: Context,
    codeVersion: String,
) {
    /**
     * One queue per instance, created from the application context, so all requests from this
     * object share its dispatch threads and cache.
     */
    private val requestQueue: RequestQueue = Volley.newRequestQueue(applicationContext)

    /**
     * Read once at construction and reused in every request's User-Agent header.
     */
    private val deviceType: DeviceType = applicationContext.screen.deviceType
    private val clientCodeVersion: String = codeVersion
    private val clientPackageName: String = applicationContext.packageName

    /**
     * Sends a request and then blocks on a response. Returns null if the request timed out, if there
     * was an error response, or if the JSON result was not a valid response body.
     */
    fun <TResponse> sendRequest(
        requestDetails: JsonRequestDetails,
        responseDeserializer: Deserializer<TResponse>,
        errorLogger: (errorMessage: String, errorLevel: Level) -> Unit,
    ): TResponse? {
        // The future serves as both the success and the error listener, so whichever callback
        // Volley fires completes it.
        val responseFuture: RequestFuture<JSONObject> = RequestFuture.newFuture()
        addToQueue(
            JsonRequest(
                requestDetails,
                deviceType,
                clientCodeVersion,
                clientPackageName,
                responseFuture,
                responseFuture,
            )
        )

        // A null from the wait skips deserialization, and a reply that fails to decode also yields
        // null.
        return awaitResponse(responseFuture, errorLogger)
            ?.let { response -> deserializeModel(response, responseDeserializer, errorLogger) }
    }

    /**
     * Sends a request and then immediately returns even though the response has not yet been
     * received. Once a valid response is received, it will deserialize the JSON and then send the
     * deserialized model to the success handler. If the JSON result was not a valid response body,
     * null will be sent to the success handler instead. Error responses are only logged.
     */
    fun <TResponse> queueRequest(
        requestDetails: JsonRequestDetails,
        responseDeserializer: Deserializer<TResponse>,
        errorLogger: (errorMessage: String, errorLevel: Level) -> Unit,
        successHandler: (TResponse?) -> Unit,
    ) {
        // On success the handler is always called, possibly with null when decoding fails. On an
        // HTTP error it is never called, and the error is only logged.
        addToQueue(
            JsonRequest(
                requestDetails,
                deviceType,
                clientCodeVersion,
                clientPackageName,
                { response -> successHandler(deserializeModel(response, responseDeserializer, errorLogger)) },
                { error -> handleResponseError(error, errorLogger) },
            )
        )
    }

    private fun addToQueue(request: JsonRequest) {
        requestQueue.add(request)
    }

    private fun awaitResponse(
        responseFuture: RequestFuture<JSONObject>,
        logger: (errorMessage: String, errorLevel: Level) -> Unit,
    ): JSONObject? =
        try {
            // Blocks the calling thread for up to 10 seconds. Volley delivers responses on the
            // main thread by default, so calling this from the main thread waits out the full
            // timeout.
            responseFuture.get(10, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            handleError(e, "Request timed out", logger)
            null
        } catch (e: ExecutionException) {
            // The future wraps Volley's error in an ExecutionException. A VolleyError cause gets
            // the same classification as errors from queued requests.
            when (val volleyError = e.cause) {
                is VolleyError -> handleResponseError(volleyError, logger)
                null -> handleError(e, "Unknown cause (${e.cause})", logger)
                else -> handleError(volleyError, "Request execution error", logger)
            }
            null
        } catch (e: Exception) {
            // Catches everything else, such as InterruptedException if the waiting thread is
            // interrupted.
            handleError(e, "Unexpected request error", logger)
            null
        }


    private fun <TResponse> deserializeModel(
        json: JSONObject,
        deserializer: Deserializer<TResponse>,
        logger: (errorMessage: String, errorLevel: Level) -> Unit,
    ): TResponse? =
        try {
            // A JSONException means the reply doesn't fit the model. Any other exception from the
            // deserializer is logged under a separate message, and both cases return null.
            deserializer.toModel(json)
        } catch (e: JSONException) {
            handleError(e, "Invalid response data", logger)
            null
        } catch (e: Exception) {
            handleError(e, "Unexpected deserialization error", logger)
            null
        }

    private fun handleResponseError(
        error: VolleyError,
        logger: (errorMessage: String, errorLevel: Level) -> Unit,
    ) {
        val errorMessage: String
        val errorLevel: Level
        // Only ClientError is logged at ERROR. ServerError and every other VolleyError, such as a
        // timeout or a lost connection, are logged at WARN. The two status-based cases include the
        // full stack trace, while the rest log only toString.
        when (error) {
            is ClientError -> {
                errorMessage = "HTTP request error. ${error.stackTraceToString()}"
                errorLevel = Level.ERROR
            }
            is ServerError -> {
                errorMessage = "non-200 HTTP response. ${error.stackTraceToString()}"
                errorLevel = Level.WARN
            }
            else -> {
                errorMessage = "Unexpected HTTP error: $error"
                errorLevel = Level.WARN
            }
        }

        logger(errorMessage, errorLevel)
    }

    private fun handleError(
        error: Throwable,
        contextMessage: String,
        logger: (errorMessage: String, errorLevel: Level) -> Unit
    ) {
        // Every failure that isn't an HTTP error is logged at WARN, with the exception's toString
        // after the context message.
        logger("$contextMessage: $error", Level.WARN)
    }

    companion object {
        /**
         * Defaults the code version to unknown, and that value then appears in the User-Agent.
         */
        fun create(
            context: Context,
            codeVersion: String = "unknown"
        ): VolleyRequester = VolleyRequester(context, codeVersion)
    }
}
