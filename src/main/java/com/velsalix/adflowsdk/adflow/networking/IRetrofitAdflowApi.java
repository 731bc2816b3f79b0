/*
 * Retrofit service that describes the ad lookup as a GET request to {merchant_id}/info, resolved
 * against the base URL.
 */
package com.velsalix.adflowsdk.adflow.networking;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IRetrofitAdflowApi {
    /**
     * Because the path has no leading slash, it is appended to any path in the base URL;
     * merchantId is percent-encoded into that path.
     */
    @GET("{merchant_id}/info")
    Call<JsonObject> getAdUrl(@Path(value = "merchant_id", encoded = false)
                                              String merchantId,
                              @HeaderMap
                                      Map<String,String> headers,
                              @Query("configId")
                                      String positionId);


}
