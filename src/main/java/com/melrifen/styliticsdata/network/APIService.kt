/*
 * Declares the Retrofit endpoints for outfits, replacements, experiences, engagements, purchases,
 * crash logs and device metrics. Each one is a suspend function returning NetworkResponse, so
 * callers branch on success, API error or network error. Retrofit produces that wrapper through
 * the NetworkResponse call adapter.
 */
package com.melrifen.styliticsdata.network

import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.model.Outfits
import com.melrifen.styliticsdata.model.ReplacementItem
import com.melrifen.styliticsdata.util.TrackingDataHandler

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Keeps the Map and List parameter types free of Java wildcards, so Retrofit can read their
 * generic types.
 */
@JvmSuppressWildcards
interface APIService {


    @GET("api/outfits")
    suspend fun outfits(
        @QueryMap filterInfo: Map<String, Any>,
    ): NetworkResponse<Outfits>

    @POST("api/engagements")
    suspend fun engagements(
        @Body trackingInfo: List<Map<String, Any>>,
    ): NetworkResponse<Unit>

    @POST("api/purchases")
    suspend fun purchases(
        @Body trackingInfo: Map<String, Any>,
    ): NetworkResponse<Unit>

    /**
     * The leading slash resolves against the base URL's host root, unlike the relative paths
     * above. Both arguments default to values that are read at call time.
     */
    @GET("/api/experiences/{uuid}")
    suspend fun experiences(
        @Path("uuid") uuid: String = TrackingDataHandler.getUUID(),
        @Query("username") userName: String = ConfigManager.clientName(),
    ): NetworkResponse<Map<String, Any>>

    @GET("api/items/replacements")
    suspend fun replacements(
        @QueryMap optionsInfo: Map<String, Any>,
    ): NetworkResponse<Map<String, List<ReplacementItem>>>


    @POST("/api/crashes")
    suspend fun crashes(
        @Header(value = "x-api-key") apiKey: String,
        @Body crashLog: Map<String, Any>
    ): NetworkResponse<Unit>

    @POST("/mobile-sdk-metrics")
    suspend fun deviceMetrics(
        @Header(value = "x-api-key") apiKey: String,
        @Body deviceMetricsDetails: Map<String, Any>
    ): NetworkResponse<Unit>
}
