package com.solsario.inked.network.interceptor

import android.util.Log
import com.solsario.inked.utils.log.AppLogger
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request and the code it got back. */
class LoggingInterceptor : Interceptor {

    private val logger = AppLogger()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.log(Log.DEBUG, "--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        logger.log(Log.DEBUG, "<-- ${response.code} ${response.request.url}")
        return response
    }
}
