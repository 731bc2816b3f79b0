package com.solsario.inked.network.interceptor

import com.solsario.inked.data.MIUHandler
import com.solsario.inked.utils.matchRulesPicKey
import com.solsario.inked.utils.writeToPasteBoard
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.closeQuietly

/**
 * Follows redirects itself, passing every location to extractMovableParameters and stopping at any
 * URL with mi_hr=1.
 */
class RedirectInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        // The first URL is requested before the halt check, so a halting URL is still fetched
        // once.
        val haltRedirect = getHaltRedirectStatus(request.url)
        extractMovableParameters(request.url.toString())
        if (haltRedirect) {
            return responseBuilder(response, request.url.toString())
        }
        // Replacing the response with 200, 440 or 441 ends the loop, since isRedirect is false for
        // those codes.
        while (response.isRedirect) {
            val redirectLocation = response.header("Location")

            if (redirectLocation != null) {

                extractMovableParameters(redirectLocation)
                // Relative or malformed locations give null here and take the 440 path.
                val redirectHttpUrl = redirectLocation.toHttpUrlOrNull()
                if (redirectHttpUrl != null) {
                    val redirectHaltStatus = getHaltRedirectStatus(redirectHttpUrl)
                    if (redirectHaltStatus) {
                        response = responseBuilder(response, redirectLocation)
                    } else {
                        request = request.newBuilder().url(redirectLocation).build()
                        response.closeQuietly()
                        response = chain.proceed(request)
                    }

                } else {

                    // Unparseable location: hand it back with code 440, or 441 if that fails
                    try {
                        // addHeader rejects characters not allowed in header values; the 441
                        // response then carries no location.
                        response =
                            response.newBuilder().request(request).code(440)
                                .addHeader("MI-LAST-SEEN", redirectLocation)
                                .build()

                    } catch (e:Throwable) {

                        response =
                            response.newBuilder().request(request).code(441).build()
                    }
                }

            }

        }
        return response
    }

    // mi_hr=1 stops following redirects at this url
    private fun getHaltRedirectStatus(redirectHttpUrl: HttpUrl): Boolean {
        val haltRedirectStatus = redirectHttpUrl.queryParameter("mi_hr")
        return haltRedirectStatus == "1"
    }

    /**
     * Rewrites a redirect as 200, with the halt location as both message and request URL, which
     * callers read back.
     */
    private fun responseBuilder(response: Response, redirectLocation: String): Response {
        val req = response.request.newBuilder().url(redirectLocation).build()
        return response.newBuilder().code(200).message(redirectLocation).request(req).build()
    }
}

private fun extractMovableParameters(redirectLocation: String) {
    matchRulesPicKey(redirectLocation)
    MIUHandler(redirectLocation)
    writeToPasteBoard(redirectLocation)
}
