/*
 * Runs two fire-and-forget network jobs on the IO dispatcher. getBehavioralAPIAuthentication posts
 * the stored API key and the app's package name to a verification host picked by region, decodes
 * Traits from the reply and saves the endpoint, a Base64 Basic credential and a creation date
 * through the repository. trackEvent reads those saved traits back through eventRequestBuilder and
 * posts the event payload to that endpoint, so events can only go out once authentication has
 * stored non-empty traits. Neither method returns anything; callers see only the repository and
 * the log.
 */
package com.solsario.inked.network.api

import android.content.Context
import android.util.Base64
import android.util.Log
import com.solsario.inked.data.Authorization
import com.solsario.inked.data.MovableRepository
import com.solsario.inked.data.Region
import com.solsario.inked.network.request.Identity
import com.solsario.inked.network.response.Traits
import com.solsario.inked.utils.Utils
import com.solsario.inked.utils.createDate
import com.solsario.inked.utils.log.AppLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class APIService {

    private val logger = AppLogger()

    fun trackEvent(
        repository: MovableRepository,
        payload: String
    ) {
        // runCatching covers only creating the scope and launching, because the coroutine body
        // runs later on the IO dispatcher, so exceptions thrown inside it do not reach onFailure.
        runCatching {
            CoroutineScope(Dispatchers.IO).launch {
                // Only the first non-empty value the stored traits flow emits builds a request
                // with this payload.
                eventRequestBuilder(repository, payload).first().let { result ->
                    if (result.isSuccess) {
                        // A failure Result from decoding or building is not sent, and the response
                        // returned by executeNetworkRequest is not used here.
                        result.getOrNull()?.let { request ->
                            executeNetworkRequest(request,  RequestType.BEHAVIORAL)
                        }
                    }
                }
            }
        }.onFailure {
            logger.log(Log.ERROR, "something Went wrong:${it.message}")
        }
    }


    fun getBehavioralAPIAuthentication(
        context: Context,
        repository: MovableRepository,
        region: Region
    ) {
        runCatching {
            // This handler catches what runCatching cannot: exceptions inside the coroutine, such
            // as a failed decode of the reply.
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                logger.log(Log.ERROR, "getBehavioralAPIAuthentication: ${e.message}")
            }).launch {
                // Every double quote is removed, so a stored value such as "abc" in quotes becomes
                // abc.
                val apiKey = repository.apiKey().replace("\"", "")

                val identity = Identity(
                    api_key = apiKey,
                    bundle_identifier = context.packageName
                )

                val body = Json.encodeToString(identity).toRequestBody(JSON)

                // The region decides which host verifies the key, unless the manifest names a host.
                val url = Utils.apiUrl(context, when (region) {
                    Region.US -> "https://mobile-api.micpn.com/behavioral_verification"
                    Region.EU -> "https://mobile-api.micpn-eu.com/behavioral_verification"
                })

                val request = Request
                    .Builder()
                    .url(url)
                    .post(body)
                    .build()

                // A null response skips the block below, so the previously saved traits, if any,
                // stay in place.
                val jsonString = executeNetworkRequest(request,  RequestType.BEHAVIORAL)

                jsonString?.let {
                    val traits = Json.decodeFromString<Traits>(it)

                    // Identifier and token are joined with a colon, e.g. id1 and tok give id1:tok,
                    // which encodes to aWQxOnRvaw==; NO_WRAP keeps a newline out of the header
                    // value.
                    val authorization = "${traits.data.behavioral_endpoint_api_token_identifier}:" +
                            traits.data.behavioral_endpoint_api_token

                    // Convert the authorization to Base64
                    val authorizationToken = authorization.toByteArray()
                        .let { Base64.encodeToString(it, Base64.NO_WRAP) }

                    val authenticationTraits = Authorization(
                        traits.data.behavioral_endpoint_url,
                        authorizationToken,
                        createDate()
                    )

                    // Saving here feeds authenticationTraitFlow, which eventRequestBuilder
                    // collects.
                    repository.saveAuthenticationTraits(Json.encodeToString(authenticationTraits))
                }

            }
        }.onFailure {
            logger.log(Log.ERROR, "getBehavioralAPIAuthentication: ${it.message}")
        }
    }


    // Builds a request we can fire off. If we successfully produce a request, we can collect
    // the Result successfully
    private fun eventRequestBuilder(repository: MovableRepository, payload: String): Flow<Result<Request>> {

        // Empty stored strings are skipped. first() in trackEvent therefore waits for the first
        // non-empty value, and a decode error becomes a failure Result through catch, which also
        // ends the flow.
        return flow {
            repository.authenticationTraitFlow().collect {
                if (it.length > 0) {
                    val authenticationTraits = Json.decodeFromString<Authorization>(it)

                    val request = Request.Builder()
                        .url(authenticationTraits.endpoint)
                        .header("Authorization", "Basic ${authenticationTraits.authorizationToken}")
                        .header("Content-Type", "application/json")
                        .header("Accept", "application/json")
                        .post(payload.toRequestBody())
                        .build()

                    emit(Result.success(request))
                }
            }
        }.catch { e ->
            emit(Result.failure(e))
        }

    }
}
