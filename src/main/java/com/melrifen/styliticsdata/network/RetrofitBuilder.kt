package com.melrifen.styliticsdata.network

import com.google.gson.GsonBuilder
import com.melrifen.styliticsdata.config.ConfigManager
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builder class to create the NetworkClient that talks to the backend.
 */
object RetrofitBuilder {
    /**
     * Resolved once, when the first service is built with a context present. Setting
     * externalInterceptor after that has no effect, and all three services share this one
     * instance.
     */
    private val interceptor: Interceptor by lazy {
        externalInterceptor ?: NetworkInterceptor()
    }
    internal var externalInterceptor: Interceptor? = null

    /**
     * Interface to query the data APIs host.
     */
    val dataApisRequest: APIService by lazy {
        createRetrofit(ConfigManager.dataApisHost()).create(APIService::class.java)
    }

    /**
     * Interface to query the tracking APIs host.
     */
    val trackingApisRequest: APIService by lazy {
        createRetrofit(ConfigManager.trackingApisHost()).create(APIService::class.java)
    }

    /**
     * Interface to query the device metrics host.
     */
    val deviceMetricsApiHost: APIService by lazy {
        createRetrofit(ConfigManager.deviceMetricsHost()).create(APIService::class.java)
    }

    /**
     * Create a retrofit builder which queries the appropriate host for API calls.
     */
    private fun createRetrofit(host: String): Retrofit {
        val okHttpClient: OkHttpClient.Builder = OkHttpClient().newBuilder()
            .callTimeout(ConfigManager.timeoutInSecs(), TimeUnit.SECONDS)
            .writeTimeout(ConfigManager.timeoutInSecs(), TimeUnit.SECONDS)
            .readTimeout(ConfigManager.timeoutInSecs(), TimeUnit.SECONDS)

        // This is checked only when each service is first created, so a context set later never
        // adds the interceptor to a client already built.
        if (ConfigManager.context() != null) {
            okHttpClient.addInterceptor(interceptor)
        }
        if (ConfigManager.enableDebugLogs()) {
            val loggingInterceptor = HttpLoggingInterceptor()
            // BODY logs the full headers and bodies of every request and response.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            okHttpClient.addInterceptor(loggingInterceptor)
        }

        // host must not carry a scheme. Retrofit rejects a base URL whose path does not end in a
        // slash.
        val baseUrl = ConfigManager.hostSetting(host) ?: "https://$host"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(okHttpClient.build())
            .build()
    }
}
