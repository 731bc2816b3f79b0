package com.melrifen.styliticsdata.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts the calls whose result is a NetworkResponse (a suspend function's result is seen here as
 * Call<NetworkResponse<T>>); other calls are left to the next factory.
 */
internal class NetworkResponseAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        if (getRawType(responseType) != NetworkResponse::class.java || responseType !is ParameterizedType) return null
        return NetworkResponseAdapter<Any>(getParameterUpperBound(0, responseType))
    }
}
