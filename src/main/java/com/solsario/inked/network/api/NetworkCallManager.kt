package com.solsario.inked.network.api

import android.util.Log
import com.dynatrace.android.callback.OkCallback
import com.solsario.inked.utils.log.AppLogger
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly

/**
 * Returns the final URL for DEEPLINK or the body text for BEHAVIORAL, and null when a 440 response
 * has no MI-LAST-SEEN header or a BEHAVIORAL request fails.
 */
suspend fun executeNetworkRequest(request: Request, requestType: RequestType) =
    NetworkCallManager.executeNetworkRequests(request, requestType)

private object NetworkCallManager {
    val logger = AppLogger()
    suspend fun executeNetworkRequests(request: Request, requestType: RequestType): String? =
        suspendCoroutine { cont ->
            OkCallback.enqueue(movableOkhttpClient().newCall(request), object : Callback {
                override fun onResponse(call: Call, response: Response) {

                    when {
                        response.code in Constants.OK -> {
                            val result = when (requestType) {
                                // DEEPLINK ignores the body and yields the URL of the request that
                                // produced the last response.
                                RequestType.DEEPLINK -> response
                                    .request
                                    .url
                                    .toUrl()
                                    .toString()
                                // OkHttp reports an unknown length (a chunked body) as -1, which
                                // is read; only a zero length gives "" without reading the stream.
                                RequestType.BEHAVIORAL -> try {
                                    if (response.requireBody().contentLength() != 0L) response.body
                                        ?.string() else ""
                                } catch (e: IOException) {
                                    logger.log(Log.ERROR, "Something Went Wrong").withCause(e)
                                    null
                                }
                            }
                            // Closed only after the body has been read into result.
                            response.closeQuietly()
                            cont.resume(result)
                        }
                        else -> {
                            response.closeQuietly()
                            when {
                                // 440 is set by the redirect interceptor when the redirect location can't be parsed
                                response.code == 440 -> cont.resume(response.header("MI-LAST-SEEN"))
                                // Failed deeplink responses still resume with the request URL so
                                // the caller always gets a link back.
                                requestType === RequestType.DEEPLINK && !(response.code in Constants.OK) -> {
                                    cont.resume(response.request.url.toString())
                                }
                                else -> cont.resume(null)
                            }

                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    logger.log(Log.ERROR, "Something Went Wrong").withCause(e)
                    cont.resume(null)
                }

            })

        }
    // Throws IllegalStateException when the response has no body.
    private fun Response.requireBody(): ResponseBody  = checkNotNull(body) { "response body == null" }

}
