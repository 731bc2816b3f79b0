/*
 * Builds one shared Ktor client on an OkHttp engine that pins certificates for the service hosts
 * and retries failed requests. Each request can carry attributes for its start time, its retry
 * window and its retry delay, which the retry rules read. A pin mismatch ends retrying at once.
 * Other exceptions are retried until the window runs out.
 */
package com.evreren.mobile_sdk.api_data

import com.evreren.mobile_sdk.configurations.RequestAttribute
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpSend
import io.ktor.util.AttributeKey
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

internal object HttpClientFactory {
    val httpClient = HttpClient(OkHttp) {
        configureClient(client = OkHttpClient.Builder().setCertificatePinner().build())
    }

    private fun HttpClientConfig<OkHttpConfig>.configureClient(client: OkHttpClient) {
        install(HttpRequestRetry) {
            // The retry count is effectively unbounded, so the elapsed-time check below is what
            // ends retrying.
            retryOnException(maxRetries = Int.MAX_VALUE, retryOnTimeout = false)
            retryOnExceptionIf { request, cause ->
                if (cause is SSLPeerUnverifiedException) return@retryOnExceptionIf false
                val startTime = request.attributes
                    .getOrNull(AttributeKey<Long>(RequestAttribute.REQUEST_START_TIME.attributeName()))
                // Without a start-time attribute nothing limits the retries, and the predicate
                // keeps returning true.
                if (startTime != null) {
                    // Stop retrying once the request has been running longer than the allowed interval
                    val retryInterval = request.attributes
                        .getOrNull(AttributeKey<Long>(RequestAttribute.REQUEST_RETRY_INTERVAL.attributeName()))
                        ?: 300_000L
                    // Example: with the default 300000 ms window, a request started 301 s ago
                    // stops retrying.
                    if (System.currentTimeMillis() - startTime >= retryInterval)
                        return@retryOnExceptionIf false
                }
                true
            }
            // Runs before each retry, so one connection-error event is reported per retry.
            modifyRequest {
                SdkEvents.report(SdkEvent.CONNECTION_ERROR)
            }
            // The delay is the same for every attempt: the request's own retry-delay attribute, or
            // 1000 ms if it has none.
            delayMillis { retry ->
                request.attributes
                    .getOrNull(AttributeKey<Long>(RequestAttribute.REQUEST_RETRY_DELAY.attributeName()))
                    ?: 1000L
            }
        }

        install(HttpSend) {
            // Lifts the limit on sends per call so that it does not cut the retry loop short.
            maxSendCount = Int.MAX_VALUE
        }

        engine {
            preconfigured = client
        }
    }

    /**
     * In OkHttp, "*." matches exactly one subdomain level, and a chain without the listed SHA-256
     * key hash fails with SSLPeerUnverifiedException.
     */
    private fun OkHttpClient.Builder.setCertificatePinner() = apply {
        certificatePinner(
            CertificatePinner.Builder()
                .add("*.evreren.net", "sha256/V5L96iSCz0XLFgvKi7YVo6M4SIkOP9zSkDjZ0EoU6b8=")
                .build()
        )
    }
}
