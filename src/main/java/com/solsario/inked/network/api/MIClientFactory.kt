package com.solsario.inked.network.api

import com.solsario.inked.network.interceptor.HttpsEnforcingInterceptor
import com.solsario.inked.network.interceptor.LoggingInterceptor
import com.solsario.inked.network.interceptor.RedirectInterceptor
import com.solsario.inked.network.interceptor.RetryInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Factory for creating the client used in the Movable Ink SDK
 */
internal object MIClientFactory {

    /**
     * Built once on first access and shared by every caller.
     */
    val miClient: OkHttpClient = createBaseBuilder().build()

    /**
     * Builder that includes all the available interceptors.
     */
    private fun createBaseBuilder(): OkHttpClient.Builder =
        OkHttpClient.Builder().apply {
            // Our client will not automatically follow redirects or ssl redirects
            followRedirects(false)
            followSslRedirects(false)
            // Interceptors run in the order added, so logging sees each call first and retry runs
            // innermost.
            addInterceptor(LoggingInterceptor())
            addInterceptor(RedirectInterceptor())
            addInterceptor(HttpsEnforcingInterceptor())
            addInterceptor(RetryInterceptor(3, 1000L, 1000L))
            setTimeOuts(this)
        }

    private fun setTimeOuts(builder: OkHttpClient.Builder) {
        // Three seconds each, applied separately to connect, read and write.
        val timeout = 3L
        with(builder) {
            connectTimeout(timeout, TimeUnit.SECONDS)
            readTimeout(timeout, TimeUnit.SECONDS)
            writeTimeout(timeout, TimeUnit.SECONDS)
        }
    }
}
