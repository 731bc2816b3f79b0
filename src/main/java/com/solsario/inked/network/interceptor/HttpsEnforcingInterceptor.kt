package com.solsario.inked.network.interceptor

import android.security.NetworkSecurityPolicy
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends an http request over https, unless the app's network security policy permits cleartext
 * traffic to its host.
 */
class HttpsEnforcingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        if (url.isHttps || NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(url.host)) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().url(url.newBuilder().scheme("https").build()).build())
    }
}
