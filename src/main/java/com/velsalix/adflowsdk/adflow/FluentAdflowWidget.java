/*
 * Builds and drives a WebView that shows an ad page inside an iframe and relays the page's events
 * to host callbacks. init must run first: it creates the WebView, a JavascriptEventBridge exposed
 * to page scripts as "Android", and a FluentAdWebViewClient, and it wraps an internal listener
 * that forwards each event to the optional adFlowListener and to the onAdShow and
 * onInternalAdLaunched consumers. setParams then starts a session: it makes a new session id,
 * merges params into queryParams, rebuilds launchUrl from the preview URL, pushes the ids to the
 * bridge and client, and loads the wrapper HTML. The isScrollingEnabled flag is mirrored to the
 * WebView, its touch handling and the bridge.
 */
package com.velsalix.adflowsdk.adflow;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

public class FluentAdflowWidget {
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so that whole string
     * is the log tag.
     */
    private static final String LOGGER_TAG = FluentAdflowWidget.class.toString();
    private WebView webView;
    private FluentAdWebViewClient fluentAdWebViewClient;
    private JavascriptEventBridge javascriptEventBridge;
    private IAdflowListener adFlowListener;
    private String currentViewId = "";
    private String launchUrl = "";
    /**
     * Entries accumulate across setParams calls through putAll and are never removed, so a key
     * from an earlier call stays in later launch URLs unless a later call overwrites it.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    private boolean isScrollingEnabled = false;
    /**
     * Receives true when a view loads and false when it is dismissed.
     */
    public Consumer<Boolean> onAdShow = null;
    public Consumer<Boolean> onInternalAdLaunched = null; // also receives false when the internal ad is closed
    /**
     * Null until setParams runs, and replaced with a fresh UUID on every setParams call.
     */
    private String adSessionId = null;
    private Context appContext;

    public FluentAdflowWidget init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null or empty.");
        }

        this.appContext = context;
        // If no GAID is cached yet, retrieval starts asynchronously and its callback only logs;
        // init does not wait for it.
        String gaid = AdvertisingManager.getGAID();
        if (gaid == null) {
            AdvertisingManager.retrieveGAIDIfAvailable(appContext, retrievedGaid -> {
                if (retrievedGaid != null) {
                    Log.d(LOGGER_TAG, "GAID retrieved successfully: " + retrievedGaid);
                } else {
                    Log.d(LOGGER_TAG, "Failed to retrieve GAID or Limit Ad Tracking is enabled.");
                }
            });
        } else {
            Log.d(LOGGER_TAG, "GAID already retrieved: " + gaid);
        }

        TelemetrySDK.setContext(appContext);

        // Each callback logs and then forwards the event. adFlowListener and the consumers are
        // read when the event fires, so handlers set after init still receive events.
        IAdflowListener adflowListener = new IAdflowListener() {
            @Override
            public void onViewDismiss(String viewId) {
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- onViewDismiss -------------");
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- viewId: " + viewId);

                if (adFlowListener != null) {
                    adFlowListener.onViewDismiss(viewId);
                }
                if (onAdShow != null) {
                    onAdShow.accept(false);
                } else {
                    Log.d(LOGGER_TAG, "onAdShow handler is not set.");
                }
            }

            @Override
            public void onViewLoaded(String viewId) {
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- onViewLoaded --------------");
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- viewId: " + viewId);

                if (adFlowListener != null) {
                    adFlowListener.onViewLoaded(viewId);
                }
                if (onAdShow != null) {
                    onAdShow.accept(true);
                } else {
                    Log.d(LOGGER_TAG, "onAdShow handler is not set.");
                }
            }

            @Override
            public void onContentHeightChanged(String viewId, String height) {
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "--------- onContentHeightChanged --------");
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- viewId: " + viewId);
                Logger.d(LOGGER_TAG, "------------- height: " + height);

                if (adFlowListener != null) {
                    adFlowListener.onContentHeightChanged(viewId, height);
                }
            }

            @Override
            public void onInternalAdLaunched(String viewId) {
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "--------- onInternalAdLaunched ----------");
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- viewId: " + viewId);

                if (adFlowListener != null) {
                    adFlowListener.onInternalAdLaunched(viewId);
                }

                if (onInternalAdLaunched != null) {
                    onInternalAdLaunched.accept(true);
                } else {
                    Log.d(LOGGER_TAG, "onInternalAdLaunched handler is not set.");
                }
            }

            @Override
            public void onInternalAdClosed(String viewId) {
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "---------- onInternalAdClosed -----------");
                Logger.d(LOGGER_TAG, "-----------------------------------------");
                Logger.d(LOGGER_TAG, "------------- viewId: " + viewId);

                if (adFlowListener != null) {
                    adFlowListener.onInternalAdClosed(viewId);
                }

                if (onInternalAdLaunched != null) {
                    onInternalAdLaunched.accept(false);
                } else {
                    Log.d(LOGGER_TAG, "onInternalAdLaunched handler is not set.");
                }
            }
        };

        // -----------------
        // ----- WEBVIEW -----
        // -----------------
        webView = new WebView(appContext);
        // A transparent background lets the host layout show through until the ad content draws.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Set up the JavascriptEventBridge
        javascriptEventBridge = new JavascriptEventBridge(context, webView, FluentAdflowStaticWrapper.telemetryObj, adflowListener, adSessionId, currentViewId);

        // Create FluentAdWebViewClient
        fluentAdWebViewClient = new FluentAdWebViewClient(javascriptEventBridge, appContext, adSessionId);
        // On a first init, the bridge and client are built with adSessionId null and currentViewId
        // "", because setParams has not run yet; setParams pushes the real values later.
        webView.setWebViewClient(fluentAdWebViewClient);
        webView.setWebChromeClient(new DebugWebChromeClient());

        webView.setHorizontalScrollBarEnabled(isScrollingEnabled);
        webView.setVerticalScrollBarEnabled(isScrollingEnabled);
        webView.setScrollbarFadingEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // This repeats the scrollbar settings from the stored flag, installs or removes the touch
        // listener, and syncs the bridge, which must already exist at this point.
        updateScrollingEnabled();

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required because the wrapper page's message listener calls
        // Android.handleEvent.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load fetch content from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The name "Android" must match the object that the wrapper script in getAdWrapperHtml
        // calls.
        webView.addJavascriptInterface(javascriptEventBridge, "Android");

        // The view has not been laid out yet, so this usually logs 0.
        Logger.d(LOGGER_TAG, "WebView configured -> Height: " + webView.getHeight());

        return this;
    }

    /**
     * A null map is ignored entirely: no new session id is made and nothing loads.
     */
    public void setParams(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        adSessionId = UUID.randomUUID().toString();
        // getOrDefault falls back to a random UUID only when the key is absent, so
        // {"viewId":"home"} gives "home", while a key mapped to null keeps null.
        String viewId = params.getOrDefault("viewId", UUID.randomUUID().toString());
        setCurrentViewId(viewId);
        Logger.d(LOGGER_TAG, "------ currentViewId: " + currentViewId);
        // The viewId entry is merged as well, so it also goes into the launch URL as a query
        // parameter.
        queryParams.putAll(params);
        // This must come after the new adSessionId is assigned, so that telemetrySessionId carries
        // this session, and before loadAd, which reads launchUrl.
        updateLaunchUrl();

        // Set adsessionId
        if (fluentAdWebViewClient != null) {
            fluentAdWebViewClient.setAdSessionId(adSessionId);
        }
        // The bridge gets the view id, session id and scrolling flag, and its timeout handler
        // starts, before loadAd posts the page load.
        if (javascriptEventBridge != null) {
            javascriptEventBridge.setViewId(currentViewId);
            javascriptEventBridge.setAdSessionId(adSessionId);
            javascriptEventBridge.startTimeOutHandler();
            javascriptEventBridge.setIsScrollingEnabled(isScrollingEnabled);
        }

        loadAd();

        Logger.d(LOGGER_TAG, "-----------------------------------------");
        Logger.d(LOGGER_TAG, "---------       setParams        --------");
        Logger.d(LOGGER_TAG, "-----------------------------------------");
    }

    /**
     * Rebuilds launchUrl from the preview URL plus queryParams. If the preview URL is null or
     * empty, or an exception is thrown, launchUrl keeps its previous value.
     */
    private void updateLaunchUrl() {
        try {
            String previewUrl = FluentAdflowStaticWrapper.getPreviewUrl();
            if (previewUrl != null && !previewUrl.isEmpty()) {
                Uri.Builder uriBuilder;

                Uri uri = Uri.parse(previewUrl);
                uriBuilder = uri.buildUpon().clearQuery();

                for (String key : uri.getQueryParameterNames()) {
                    for (String value : uri.getQueryParameters(key)) {
                        uriBuilder.appendQueryParameter(key, value);
                    }
                }

                queryParams.forEach((key, value) -> {
                    // Email is left out here and appended to the built string afterwards, outside
                    // Uri.Builder, so it is always the last parameter; it is encoded with '@' kept
                    // as is. A null email value is dropped.
                    if ("email".equals(key)) {
                        return;
                    }
                    uriBuilder.appendQueryParameter(key, value);
                });

                // Because this parameter is always appended, the query is never empty, so the
                // "&email=" appended below always follows an existing parameter.
                uriBuilder.appendQueryParameter("telemetrySessionId", adSessionId != null ? adSessionId : TelemetrySDK.appSessionId);

                if (queryParams.containsKey("email")) {
                    String email = queryParams.get("email");
                    if (email != null) {
                        launchUrl = uriBuilder.build().toString() + "&email=" + Uri.encode(email, "@");
                    } else {
                        launchUrl = uriBuilder.build().toString();
                    }
                } else {
                    launchUrl = uriBuilder.build().toString();
                }

                Log.d(LOGGER_TAG, "#######################################################################################################################");
                Log.d(LOGGER_TAG, "Launch URL updated: " + launchUrl);
                Log.d(LOGGER_TAG, "#######################################################################################################################");
            } else {
                Log.w(LOGGER_TAG, "Preview URL is empty or null.");
            }
        } catch (Exception e) {
            Log.e(LOGGER_TAG, "Error updating launch URL", e);
        }
    }

    private void loadAd() {
        // Nothing loads if init never ran, in which case webView is null, or if no launch URL was
        // built. The bridge is dereferenced without a check because init creates it together with
        // webView.
        if (webView != null && launchUrl != null && !launchUrl.isEmpty()) {
            // Send partner data
            javascriptEventBridge.telemetryObj.partnerDataPassed(queryParams, adSessionId);

            // Reset the WebView height before loading the new ad.
            ViewGroup.LayoutParams webViewLayoutParams = webView.getLayoutParams();
            if (webViewLayoutParams != null) {
                // Height 0 collapses the view until new content reports its height. The layout
                // params are null while the view has no parent, and in that case both the reset
                // and the cache clear are skipped.
                webViewLayoutParams.height = 0;
                Logger.d("LayoutParams", "Updating WebView height to: " + webViewLayoutParams.height);
                webView.clearCache(true);
                webView.setLayoutParams(webViewLayoutParams);
                webView.requestLayout();
            }

            String adWrapperHtml = getAdWrapperHtml(launchUrl);
            // WebView methods must run on the main thread, so the load is posted and happens after
            // setParams has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                // With a null base URL, the wrapper document gets the about:blank origin; the ad
                // itself loads inside the iframe from launchUrl.
                webView.loadDataWithBaseURL(null, adWrapperHtml, "text/html", "UTF-8", null);
            });
        }
    }

    /**
     * Builds a page holding one full-size iframe pointing at url. Its script passes every
     * postMessage event's data and origin to Android.handleEvent. htmlEncode makes the URL safe
     * inside the src attribute, so "a=1&b=2" is written as "a=1&amp;b=2", which the browser
     * decodes back.
     */
    private String getAdWrapperHtml(String url) {
        Logger.d("FluentAdflowWidget", "----------- getAdWrapperHtml: " + url);

        return "<html><head>" +
                "    <meta name=\"viewport\"" +
                "          content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=yes\">" +
                "    <style type=\"text/css\">" +
                "       body { margin: 0; padding: 0; overflow: auto; width: 100%; height: 100%; overscroll-behavior: none;}" +
                "       .contentFrame { width: 100%; height: 100%; border: none; overflow:auto;}" +
                "    </style>" +
                "    <script>" +
                "        window.addEventListener('message', function(event) {" +
                "            Android.handleEvent(event.data, event.origin);" +
                "        });" +
                "    </script>" +
                "</head>" +
                "<body>" +
                "<iframe" +
                "        id=\"iframeId\"" +
                "        class=\"contentFrame\"" +
                "        src=\"" + TextUtils.htmlEncode(url) + "\"" +
                "        scrolling=\"" + (isScrollingEnabled ? "yes" : "no") + "\"" +
                "        allowfullscreen>" +
                "</iframe>" +
                "</body>" +
                "</html>";
    }

    /**
     * Returns null before init.
     */
    public WebView getView() {
        return webView;
    }

    /**
     * Can be set before or after init, because the internal listener reads this field each time an
     * event fires.
     */
    public void setAdFlowListener(IAdflowListener adFlowListener) {
        this.adFlowListener = adFlowListener;
    }

    public IAdflowListener getAdFlowListener() {
        return adFlowListener;
    }

    /**
     * Only the field changes here; the bridge receives the view id solely through setParams.
     */
    public void setCurrentViewId(String viewId) {
        currentViewId = viewId;
    }

    /**
     * May be called before init; the flag is stored and applied when init creates the WebView. The
     * iframe's scrolling attribute only reflects a change on the next load.
     */
    public void setScrollingEnabled(boolean enabled) {
        isScrollingEnabled = enabled;
        updateScrollingEnabled();
    }

    private void updateScrollingEnabled() {
        if (webView != null) {
            webView.setHorizontalScrollBarEnabled(isScrollingEnabled);
            webView.setVerticalScrollBarEnabled(isScrollingEnabled);
            if (isScrollingEnabled) {
                // On touch down, the parent is asked not to intercept, so the WebView keeps the
                // scroll gesture. On touch up, interception is allowed again. The event is still
                // passed to the WebView's own handler.
                webView.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return v.onTouchEvent(event);
                });
            } else {
                // Removing the listener returns touch handling to the default, so parents may
                // intercept gestures again.
                webView.setOnTouchListener(null);
            }
            if (javascriptEventBridge != null) {
                javascriptEventBridge.setIsScrollingEnabled(isScrollingEnabled);
            }
        }
    }
}
