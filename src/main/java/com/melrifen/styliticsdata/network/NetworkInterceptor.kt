/*
 * Runs before each OkHttp request. It fails fast with an IOException when the device is offline;
 * otherwise it records the request URL unless do-not-track is on. It then passes the request on
 * unchanged.
 */
package com.melrifen.styliticsdata.network

import android.app.Application

import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.util.DoNotTrackManager
import com.melrifen.styliticsdata.util.SharedPrefUtil

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val connection = CheckInternetConnection
        // ConfigManager.context() must return an Application, or this cast throws.
        val context = ConfigManager.context() as Application
        if (!connection.hasInternetConnection(context)) {
            throw IOException("No internet connection")
        }
        val request: Request = chain.request()

        if (!DoNotTrackManager.isDoNotTrackEnabled()) {
            SharedPrefUtil.saveUrl("request_url", request.url.toString())
        }

        return chain.proceed(request)
    }
}
