package co.ixleza.sdk

import android.net.Uri
import co.ixleza.sdk.models.metrics.SdkErrorMetric
import java.net.URL
import org.json.JSONArray

/**
 * Wraps HTTP communication with the back-end
 * servers.
 *
 * @property locator The [Tagged] locator that supplies
 * the error reporter.
 * @property transport The [Dispatchable] that performs
 * the HTTP requests.
 * @constructor
 * Constructs an instance of [BackendClient]
 * from a [Tagged] locator and a [Dispatchable].
 */
internal class BackendClient(
    private val locator: Tagged,
    private val transport: Dispatchable
) : Serializable2 {
    /**
     * A delay in milliseconds; it is not read
     * within this class.
     */
    private var backoffMillis: Long = 500L

    /**
     * Requests the configuration for the specified
     * [WebsiteId] from the back-end.
     *
     * @param websiteId The [WebsiteId] whose configuration
     * is requested.
     * @param sdkVersion The version of the SDK.
     * @return The [HttpResponse2] containing the results
     * of the verification request.
     */
    internal fun verifyWebsite(
        websiteId: WebsiteId,
        sdkVersion: String
    ): HttpResponse2? {
        // encodedAuthority and encodedPath insert the values without escaping, so the domain and
        // the website id must already be URL-safe.
        val uriBuilder = Uri.Builder()
            .scheme("https")
            .encodedAuthority(EnvironmentConfig.getTagDomain())
            .encodedPath("config/${websiteId.value}")
            .build()

        Logger3.mainHandler.info(
            "Sending verification request to the back-end.\n" +
                "$uriBuilder"
        )

        val url = URL(uriBuilder.toString())
        val httpResponse =
            transport.get(url, sdkVersion)

        // A null response also counts as a failure, and the error is recorded with a null body.
        if (httpResponse?.statusCode != 200) {
            val trackingMetric = SdkErrorMetric.TagRouter(httpResponse?.body)
            locator.errorReporter().recordError(trackingMetric)
        }

        return httpResponse
    }

    /**
     * Delivers a list of events to the back-end.
     *
     * @param events The list of events to send.
     * @return An [HttpResponse2] representing
     * the back-end's response.
     */
    fun sendEvents(events: List<PendingEvent>): HttpResponse2? {
        val payload = JsonSerializer.toJsonArrayString(events)
        // "v2/track" is appended directly, so the collector URL must end with a slash.
        val url = URL(EnvironmentConfig.getEventCollectorUrl() + "v2/track")

        // The payload is parsed back into a JSONArray only to pretty-print it with an indent of 2.
        Logger3.mainHandler.info(
            "Sending ${events.size} events to back-end\n" +
            "$url\n\n" +
            JSONArray(payload).toString(2)
        )

        // If the transport returns null, or the response has no status code, this method returns
        // null.
        val response = transport.postJson(url, payload)?.let {
            it.statusCode?.let { statusCode ->
                val sequenceIds = when (statusCode) {
                    // On 200, the result lists each event's sequenceid in input order, with an
                    // empty string where it is absent.
                    200 -> {
                        events.map { pendingEvent ->
                            pendingEvent.params?.get("sequenceid") ?: ""
                        }
                    }
                    else -> {
                        // Any other status records the body plus each event's
                        // key=sequenceid=clienttimestamp, and returns a response whose sequence
                        // ids are null.
                        val eventsMsg = events.joinToString(separator = ",", transform = EventKeyFormatter)
                        val trackingMetric = SdkErrorMetric.EventCollector(it.body + ". Events: $eventsMsg")
                        locator.errorReporter().recordError(trackingMetric)
                        null
                    }
                }
                HttpResponse2(
                    statusCode,
                    sequenceIds
                )
            }
        }
        return response
    }

    /**
     * Delivers an object describing the user's
     * text message opt-in status to the back-end.
     *
     * @param textOptInEventJSON A JSON-string representation
     * of the object describing the user's text message
     * opt-in status.
     * @return An [HttpResponse2] representing the back-end's
     * response, or null if the request failed.
     */
    internal fun postTextOptIn(
        textOptInEventJSON: String
    ): HttpResponse2? {
        val url = URL(EnvironmentConfig.getOptinUrl())
        Logger3.mainHandler.info("Posting TextOptInEvent.")

        // Unlike sendEvents, transport exceptions here are caught and turned into a null result.
        return try {
            transport.postJson(url, textOptInEventJSON)
        } catch (e: Exception) {
            Logger3.mainHandler.info("Connection Unavailable; check Device Network Connection.")
            null
        }
    }
}
