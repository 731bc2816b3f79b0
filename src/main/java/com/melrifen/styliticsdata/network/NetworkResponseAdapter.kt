package com.melrifen.styliticsdata.network

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

internal class NetworkResponseAdapter<S : Any>(
    private val successType: Type,
) : CallAdapter<S, Call<NetworkResponse<S>>> {

    /**
     * Returns the value type that this adapter uses when converting the HTTP response body to a
     * Java object.
     *
     * @return Response body type
     */
    override fun responseType(): Type {
        // The converter parses the body as the success type, not as NetworkResponse.
        return successType
    }

    /**
     * Adapts a call with response type S into a call returning NetworkResponse of S.
     *
     * @param call Call
     * @return Call wrapping the response in NetworkResponse
     */
    override fun adapt(call: Call<S>): Call<NetworkResponse<S>> {
        // Only wraps the call here; nothing is sent until the returned call is executed or
        // enqueued.
        return NetworkCall(call)
    }
}
