/*
 * Retrofit service that POSTs telemetry JSON with a source query parameter.
 */
package com.velsalix.adflowsdk.adflow.networking;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ITelemetryEventApi {
    /**
     * The leading slash makes this path absolute, so it replaces any path in the telemetry base
     * URL.
     */
    @POST("/metrics_v3")
    Call<JsonObject> telemetryApiCall(@Body JsonObject jsonObject, @Query("source") String source);
}
