/*
 * Holds two Retrofit clients: one fetches an ad URL for a merchant and placement and reports it
 * through IAdUrlCallback, and the other posts telemetry JSON without returning a result.
 * setBaseUrl, which the constructor calls, builds both clients, each over its own OkHttpClient
 * whose interceptor sets a TrafficStats tag: 100 for ad requests and 200 for telemetry. Both
 * requests are enqueued, so their outcomes arrive later through Retrofit callbacks. Ad responses
 * and transport failures are mapped to ApiError codes before they reach the callback, while
 * telemetry outcomes are only logged.
 */
package com.velsalix.adflowsdk.adflow.networking;

import android.net.TrafficStats;

import com.velsalix.adflowsdk.adflow.ApiError;
import com.velsalix.adflowsdk.adflow.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient implements IApiClient{

    private Retrofit retrofit = null;
    /**
     * Bound to the second URL given to setBaseUrl, separate from the ad lookup client.
     */
    private Retrofit telemetryApiObj= null;
    private final String LOGGER_TAG = this.getClass().toString();


    /**
     * Builds both clients at once, so both URLs must already be valid here or Retrofit's builder
     * throws.
     */
    public APIClient(String baseUrl, String confligUrl) {
        setBaseUrl(baseUrl, confligUrl);
    }

    public void getAdUrl(String merchant_id, Map<String, String> hashParams, String placementId,
                         IAdUrlCallback adUrlCallback){

        // A one-element array lets the anonymous callback write the value, since a captured local
        // must be effectively final.
        final String[] adUrl = {""};

        /*
        * SETTING THREADSTATTAG AS 100.
        * */
        TrafficStats.setThreadStatsTag(100);

        // Needs retrofit to be set, which the constructor ensures through setBaseUrl.
        IRetrofitAdflowApi iRetrofitAdflowApi = retrofit.create(IRetrofitAdflowApi.class);
        // hashParams are sent as request headers and placementId as the configId query parameter.
        Call<JsonObject> call = iRetrofitAdflowApi.getAdUrl(merchant_id, hashParams, placementId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Logger.d(LOGGER_TAG,response.code()+"");

                // Retrofit fills body only for a successful response that converted, and fills
                // errorBody otherwise.
                if (response.body() != null){

                    final JsonObject jsonObject = response.body();
                    // A successful body without a url field is reported as an invalid response
                    // format.
                    if(jsonObject.has("url")){
                        final JsonElement url = jsonObject.get("url");
                        adUrl[0] = url.getAsString();
                        adUrlCallback.onSuccess(adUrl[0]);
                    }else {
                        ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.INVALID_RESPONSE_FORMAT);
                        adUrlCallback.onFailure(apiError.getErrorCode(),apiError.getMessage());
                    }

                } else if (response.errorBody() != null){

                    final String message = response.message();
                    Logger.w(LOGGER_TAG,message);
                    // Closing the error body releases the connection; only the HTTP status code
                    // decides which ApiError is returned.
                    response.errorBody().close();
                    ApiError apiError = ApiError.fromHttpCode(response.code());
                    adUrlCallback.onFailure(apiError.getErrorCode(),apiError.getMessage());
                } else {
                    // Reached when a successful response has no body, for example a 204, so
                    // neither body nor errorBody is set.
                    ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.INVALID_RESPONSE_FORMAT);
                    adUrlCallback.onFailure(apiError.getErrorCode(),apiError.getMessage());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
                // ConnectException and SocketTimeoutException are IOException subclasses, so they
                // must be tested before the general IOException branch or they would be reported
                // as connectivity issues.
                if (t instanceof ConnectException || t instanceof SocketTimeoutException){
                    //Timeout
                    ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.REQUEST_TIMEOUT);
                    adUrlCallback.onFailure(apiError.getErrorCode(),apiError.getMessage());
                }else if (t instanceof IOException){
                    //No internet connection
                    ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.NETWORK_CONNECTIVITY_ISSUE);
                    adUrlCallback.onFailure(apiError.getErrorCode(),apiError.getMessage());
                }else{
                    // Any throwable that is not an IOException ends up here.
                    ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.SERVER_ERROR_OCCURRED);
                    adUrlCallback.onFailure(apiError.getErrorCode(),apiError.getMessage());
                }
            }
        });
    }

    /**
     * Telemetry is fire-and-forget: nothing is returned to the caller, and failures are only
     * logged or dropped.
     */
    @Override
    public void telemetryApiCall(JsonObject myCustomMap) {

        /*
         * SETTING THREADSTATTAG AS 200.
         * */
        TrafficStats.setThreadStatsTag(200);

        ITelemetryEventApi iTelemetryEventApi = telemetryApiObj.create(ITelemetryEventApi.class);
        // Posts the given JSON as the body, with the source query parameter fixed to sdk.
        Call<JsonObject> call = iTelemetryEventApi.telemetryApiCall(myCustomMap,"sdk");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Logger.d(LOGGER_TAG,"telemetry API"+response.code());

                // A successful telemetry body is ignored.
                if (response.body() != null){
                }else if (response.errorBody() != null){
                    Logger.w(LOGGER_TAG,"Telemetry API Failed");
                    response.errorBody().close();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Replaces both clients; calls made afterwards use the new URLs, while calls already created
     * keep their old client.
     */
    public void setBaseUrl(String baseUrl, String confligUrl){

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Enqueued requests run on an OkHttp dispatcher thread, so the tag set on the
                // caller's thread would not apply there; the interceptor tags the thread that
                // actually sends the request.
                TrafficStats.setThreadStatsTag(100);
                return chain.proceed(chain.request());
            }
        }).build();

        OkHttpClient telemetryOkHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                TrafficStats.setThreadStatsTag(200);
                return chain.proceed(chain.request());
            }
        }).build();

        // Retrofit requires a base URL that has a path to end with a slash, or the builder throws.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).
                addConverterFactory(GsonConverterFactory.create()).build();

        telemetryApiObj = new Retrofit.Builder().baseUrl(confligUrl).client(telemetryOkHttpClient).
                addConverterFactory(GsonConverterFactory.create()).build();
    }
}
