/*
 * Keeps static SDK setup state and resolves the preview link that init depends on. init stores the
 * key and referrer, then either reuses a cached init for a repeated pair or calls getPreviewLink.
 * getPreviewLink builds the link locally when there is no referrer, or fetches it through
 * APIClient otherwise. It reports the outcome to IInitializationCallback on the main looper.
 * Successful paths record the pair in InitCache through cacheAndCallback. getPreviewUrl reads the
 * stored link and re-runs getPreviewLink without a callback when no link is stored yet.
 */
package com.velsalix.adflowsdk.adflow;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velsalix.adflowsdk.adflow.networking.APIClient;
import com.velsalix.adflowsdk.adflow.networking.IAdUrlCallback;

import java.util.HashMap;
import java.util.function.BiConsumer;

public class FluentAdflowStaticWrapper {

    /**
     * apiKey and referrer are overwritten on every init call, even for a cached pair;
     * getPreviewUrl reuses them when it has to look the link up again.
     */
    protected static String apiKey;
    protected static String referrer;
    private static String previewUrl;
    public static  TelemetrySDK telemetryObj = new TelemetrySDK();

    protected static void init(String _apiKey, String _referrer, IInitializationCallback callback) {
        apiKey = _apiKey;
        referrer = _referrer;
        // Only a new key/referrer pair fetches the link and sends the init telemetry event. A
        // repeated pair uses the cached init and succeeds at once.
        if (InitCache.shouldInit(_apiKey, referrer)) {
            // The init event creates the telemetry client that the link's answer reports to.
            TelemetrySDK.initSdkEvent(null);
            getPreviewLink(_apiKey, _referrer, callback);
        }else {
            Logger.d("FluentAdflowStaticWrapper", String.format("Api key and referrer combination have already been initialized: {%s, %s}", _apiKey, referrer));
            if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onInitializedSucceed);
        }
    }

    /**
     * Adapts a Runnable and a BiConsumer to IInitializationCallback. Either one may be null, and
     * its event is then ignored.
     */
    public static void init(String _apiKey, String _referrer, Runnable onInitializedSucceed, BiConsumer<Integer, String> onInitializedFailure) {
        init(_apiKey, _referrer, new IInitializationCallback(){
            @Override
            public void onInitializedSucceed() {
                if (onInitializedSucceed != null) {
                    onInitializedSucceed.run();
                }
            }

            @Override
            public void onInitializedFailure(int errorCode, String message) {
                if (onInitializedFailure != null) {
                    onInitializedFailure.accept(errorCode, message);
                }
            }
        });
    }

    /**
     * previewUrl is returned as it stands once getPreviewLink returns. The empty-referrer branch
     * sets it before returning. The fetch branch sets it only when onSuccess runs, so a caller can
     * still get null here.
     */
    protected static String getPreviewUrl(){
        if(previewUrl != null && !previewUrl.isEmpty()){
            return previewUrl;
        }
        getPreviewLink(apiKey, referrer, null);
        return previewUrl;
    }

    private static void getPreviewLink(String apiKey, String referer, IInitializationCallback callback){

        // A null, empty or whitespace-only key fails without any request. UNAUTHORIZED_REQUEST
        // maps through ApiError.createError to code 1002 and "Unauthorized request". Nothing is
        // cached for the pair.
        if (apiKey == null || apiKey.trim().isEmpty()) {
            Log.w("FluentAdflowStaticWrapper", "API key is missing");
            if (callback != null) {
                ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.UNAUTHORIZED_REQUEST);
                // Every callback in this class is posted to the main looper, so it runs on the
                // main thread whichever thread called init.
                new Handler(Looper.getMainLooper()).post(() -> callback.onInitializedFailure(apiError.getErrorCode(), apiError.getMessage()));
            }
            return;
        }

        // The service's hosts are settings (system properties), with its own hosts as defaults.
        String baseUrl = System.getProperty("adflow.api.url", "https://api.ad-service.example/api/");
        String leadManagerBaseUrl = System.getProperty("adflow.leads.url", "https://leads.ad-service.example/");
        Logger.d("FluentAdflowStaticWrapper", "BASE_URL: " + baseUrl);
        Logger.d("FluentAdflowStaticWrapper", "TELEMETRY_BASE_URL: https://track.ad-service.example");
        Logger.d("FluentAdflowStaticWrapper", "LEAD_MANAGER_BASE_URL: " + leadManagerBaseUrl);
        Logger.d("FluentAdflowStaticWrapper", "API KEY: [redacted]");
        Logger.d("FluentAdflowStaticWrapper", "REFERRER: " + referer);

        // Without a referrer the preview link is built locally instead of fetched
        if (referer == null || referer.isEmpty()) {
            // For example, key k1 gives leadManagerBaseUrl followed by "?FLOW=k1". The pair is
            // then marked initialized and success is reported.
            previewUrl = leadManagerBaseUrl + "?FLOW=" + apiKey;
            cacheAndCallback(apiKey, referer, callback);
            return;
        }


        String telemetryUrl = "https://track.ad-service.example";

        // A new client is built for each fetch, with the telemetry host fixed and only the API
        // host configurable.
        APIClient apiClient = new APIClient(baseUrl, telemetryUrl);

        HashMap<String, String> requestHeaders = new HashMap<>();
        // The referrer is sent to the service only as the HTTP Referer header.
        requestHeaders.put("Referer", referer);

        apiClient.getAdUrl(
                apiKey,
                requestHeaders,
                null,
                new IAdUrlCallback() {
                    @Override
                    public void onSuccess(String adUrl) {
                        // Only a non-empty link is stored and marks the pair initialized. An empty
                        // link fails with INVALID_RESPONSE_FORMAT (code 3002, "Invalid response
                        // format"), and InitCache is not updated.
                        if(!adUrl.isEmpty()){
                            Log.d("FluentAdflowStaticWrapper", "--- Preview Link Fetched: " + adUrl);
                            previewUrl = adUrl;
                            // The ids are parsed from the newly stored link before the
                            // urlRetrieved telemetry event is sent.
                            extractSourceIdFromAdUrl(previewUrl);
                            TelemetrySDK.urlRetrieved(null);
                            cacheAndCallback(apiKey, referer, callback);
                        }else{
                            Log.d("FluentAdflowStaticWrapper", "--- Ad URL is empty");
                            TelemetrySDK.urlEmpty(null);
                            if (callback != null) {
                                ApiError apiError = ApiError.fromErrorType(ApiError.ErrorType.INVALID_RESPONSE_FORMAT);
                                new Handler(Looper.getMainLooper()).post(() -> callback.onInitializedFailure(apiError.getErrorCode(), apiError.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The service's code and message are passed through unchanged, not mapped
                        // through ApiError. previewUrl and InitCache are left as they were.
                        Log.w("FluentAdflowStaticWrapper", "--- Error fetching Preview Link: : " + message);
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Log.d("FluentAdflowStaticWrapper", "Error code: " + code + ", message: " + message);
                                callback.onInitializedFailure(code, message);
                            });
                        }
                    }
                }
        );
    }

    private static void cacheAndCallback(String apiKey, String referrer, IInitializationCallback callback){
        // Called only on success: after the link is built locally, or after a non-empty link is
        // fetched.
        InitCache.markInitialized(apiKey, referrer);
        if(callback != null){
            new Handler(Looper.getMainLooper()).post(callback::onInitializedSucceed);
        }
    }

    private static void extractSourceIdFromAdUrl(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            // Uri.getQueryParameter gives null for any of sourceid, configid or implementationType
            // that the link lacks. Those nulls are passed to TelemetrySDK.setAdUrlIds as they are.
            TelemetrySDK.setAdUrlIds(uri.getQueryParameter("sourceid"), uri.getQueryParameter("configid"), uri.getQueryParameter("implementationType"));
        } catch (Exception e) {
            // Any exception from parsing or from setAdUrlIds is rethrown unchecked inside
            // onSuccess. The pair is then not marked initialized.
            throw new RuntimeException(e);
        }
    }

}
