package com.melrifen.styliticsdata.network

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a call so that it always answers with a NetworkResponse: a 2xx is a Success, any other
 * status an ApiError with the error body, and a failure to send or to parse a NetworkError.
 */
internal class NetworkCall<S : Any>(private val delegate: Call<S>) : Call<NetworkResponse<S>> {

    private fun networkResponse(response: Response<S>): NetworkResponse<S> =
        if (response.isSuccessful) {
            NetworkResponse.Success(response.body(), response.headers())
        } else {
            NetworkResponse.ApiError(response.headers(), response.errorBody()?.string() ?: response.message())
        }

    override fun enqueue(callback: Callback<NetworkResponse<S>>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                callback.onResponse(this@NetworkCall, Response.success(networkResponse(response)))
            }

            override fun onFailure(call: Call<S>, throwable: Throwable) {
                callback.onResponse(this@NetworkCall, Response.success(NetworkResponse.NetworkError(throwable)))
            }
        })
    }

    override fun execute(): Response<NetworkResponse<S>> = Response.success(networkResponse(delegate.execute()))

    override fun clone(): Call<NetworkResponse<S>> = NetworkCall(delegate.clone())

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
