/*
 * Receives string events that page script in a WebView sends through handleEvent, splits each at
 * commas and dispatches on the first token. The token selects one action: resize the WebView to a
 * reported content height, record the offer count in telemetry, collapse the view on exit, or
 * forward internal ad launch and close notices to the listener. Work that touches views is posted
 * to a Handler on the main looper, because script-interface calls arrive on a background thread. A
 * separate 15 second timeout, armed by startTimeOutHandler, collapses the view and reports a
 * timeout unless a confirmed-offers or exit event cancels it first.
 */
package com.velsalix.adflowsdk.adflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavascriptEventBridge {
    private final WebView webview;
    private final Context context;
    private final Handler handler;
    /**
     * Session id passed to every telemetry call made here; setAdSessionId can replace it after
     * construction.
     */
    private String adSessionId;
    private IAdflowListener adFlowListener;
    /**
     * Identifier handed back in each listener callback so the listener can tell which view an
     * event came from.
     */
    private String viewId = "";
    private final String LOGGER_TAG = JavascriptEventBridge.class.toString();
    /**
     * removeTimeoutHandler cancels the pending task through this reference.
     */
    public Runnable timeoutRunnable;
    private Handler timeoutHandler;
    public TelemetrySDK telemetryObj;
    /**
     * When true, the height taken from content is capped at the parent's height, so the page
     * scrolls inside the WebView instead of growing past its container.
     */
    private boolean isScrollingEnabled = false;
    /**
     * Last parent height read in handleContentHeight; -1 means not yet read, or the parent is not
     * a View.
     */
    private int parentHeight = -1;


    public void setAdSessionId(String adSessionId) {
        this.adSessionId = adSessionId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setIsScrollingEnabled(boolean isScrollingEnabled) {
        this.isScrollingEnabled = isScrollingEnabled;
    }

    public JavascriptEventBridge(Context context, WebView webview, TelemetrySDK telemetrySDK,IAdflowListener adFlowListener, String adSessionId,  String viewId)
    {
        this.context = context;
        this.adFlowListener = adFlowListener;
        this.webview = webview;
        this.viewId = viewId;
        this.adSessionId = adSessionId;
        this.telemetryObj =telemetrySDK;
        // Bound to the main looper, so posted work may touch the WebView and its layout whichever
        // thread posts it.
        this.handler = new Handler(Looper.getMainLooper());
        // A null telemetry object is only logged here, not rejected.
        if (telemetrySDK == null) {
            Logger.e(LOGGER_TAG, "TelemetrySDK object is null.");
        }
    }

    protected void startTimeOutHandler() {
        // new Handler() with no looper argument binds to the calling thread's Looper, so this must
        // run on a thread that has one, and the task later runs on that thread.
        this.timeoutHandler = new Handler();
        this.timeoutRunnable = () ->
                {
                    Logger.d(LOGGER_TAG, "------------ Timeout Runnable is run. -----------");
                    closeWebview();
                    if (telemetryObj != null) {
                        telemetryObj.unitTimeout(adSessionId);
                    } else {
                        Logger.e(LOGGER_TAG, "Telemetry object is null during timeout.");
                    }
                };
        // Fires after 15000 ms (15 s) unless removeTimeoutHandler runs first, which happens on a
        // confirmed-offers or exit event.
        timeoutHandler.postDelayed(this.timeoutRunnable, 15000);
    }

    /**
     * Does nothing if the timeout was never started; removing a task that has already run is
     * harmless.
     */
    protected void removeTimeoutHandler() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        }
    }

    /**
     * Collapses the WebView and notifies the listener that the view was dismissed.
     */
    public void closeWebview() {
        // Posted to the main looper because this is called from the script-interface thread and
        // from the timeout task.
        this.handler.post(() -> {
            Logger.d("closeWebview","************************************************************");
            Logger.d("closeWebview", "*                   Handle close web view                  *");
            Logger.d("closeWebview","************************************************************");

            ViewGroup.LayoutParams layoutParams = this.webview.getLayoutParams();
            if (layoutParams != null) {
                // Resetting webview object.
                layoutParams.height = 0;
                Logger.d("LayoutParams", "Updating WebView height to: " + layoutParams.height);
                // clearCache(true) removes disk cache files as well as the memory cache.
                this.webview.clearCache(true);
                this.webview.setLayoutParams(layoutParams);
                this.webview.requestLayout(); // Ensure layout updates
            }

            // The listener is told of the dismissal even when the WebView has no layout params to
            // collapse.
            if (adFlowListener != null) {
                adFlowListener.onViewDismiss(viewId);
            }
            Logger.d("closeWebView", "----------- closeWebView After Web View destroy ----------");
        });
    }

    /**
     * Handles the event triggered when the webview is loaded.
     * Notifies the listener that the view has loaded.
     */
    protected void webViewLoaded() {
        // Posted so the listener callback runs on the main thread, in order after any earlier
        // posted resize or close.
        this.handler.post(() -> {
            Logger.d(LOGGER_TAG, "Setting to visible");
            if (this.adFlowListener != null) {
                this.adFlowListener.onViewLoaded(this.viewId);
            } else {
                Logger.d("webViewLoaded", "----------- adFlowListener is NULL.");
            }

        });
    }

    /**
     * Handles events received from JavaScript.
     *
     * @param data The event data sent from JavaScript.
     * @param origin The origin of the event.
     */
    @JavascriptInterface
    public void handleEvent(String data, String origin) {
        Logger.d("handleEvent","************************************************************");
        Logger.d("handleEvent", "data: " + data);
        Logger.d("handleEvent", "origin: "+ origin);
        Logger.d("handleEvent","************************************************************");

        // Either argument being null drops the event without any callback.
        if (data == null || origin == null) {
            return;
        }

        Logger.d("------------- JsObjectHandleEvent: ", data);
        // An event is a name followed by comma-separated values, e.g. data-ft-content-height,150.5
        // gives [data-ft-content-height, 150.5]. split drops trailing empty strings, so data made
        // only of commas yields an empty array, which the next check catches.
        String[] arr = data.split(",");
        if (arr == null || arr.length == 0) {
            return;
        }

        // Repeated events are handled each time they arrive; nothing here filters duplicates.
        switch (arr[0]) {
            case "data-ft-content-height":
                this.handleContentHeight(arr);
                break;
            case "data-ft-confirmed":
                this.handleAdOffers(arr);
                break;
            case "data-ft-exit":
                Logger.d("JsObject", "Detected user exited ad container");
                // Exit also cancels the timeout, so the timeout cannot later cause a second
                // dismissal and a unit-timeout report.
                this.closeWebview();
                this.removeTimeoutHandler();
                break;
            case "lm-internal-ad-launched":
               // Internal ad launch and close are only forwarded; they neither cancel the timeout
               // nor change the layout.
               if (adFlowListener != null)
                   adFlowListener.onInternalAdLaunched(this.viewId);
                break;
            case "lm-internal-ad-closed":
               if (adFlowListener != null)
                    adFlowListener.onInternalAdClosed(this.viewId);
                break;
            default:
                // Handle other events or log unhandled cases
                Logger.d("handleEvent", "Unhandled event: " + arr[0]);
        }
    }

    /**
     * Handles Ad Flow offers event.
     *
     * @param arr Event data received from JavaScript.
     */
    private void handleAdOffers( String[] arr) {
        Logger.d("handleAdOffers","************************************************************");
        Logger.d("handleAdOffers", "*                     Handle Ad Offer                      *");
        Logger.d("handleAdOffers","************************************************************");

        // Any confirmation, with or without offers, stops the timeout, so no unit-timeout report
        // follows it.
        this.removeTimeoutHandler();
        // arr[1] is the offer count as text; a missing value or exactly 0 goes to the no-offers
        // report below. E.g. data-ft-confirmed,3 stores 3, marks the view loaded and reports
        // unit-displayed.
        if (arr.length > 1 &&  !arr[1].equals("0")) {
            Logger.d("JsObject", ">>>>> Received fluent co ad offers");
            this.webViewLoaded();
            // The count is stored before unitDisplayed because that event's payload reads it as
            // offersAvailable.
            this.telemetryObj.setOffersCount(Long.parseLong(arr[1]));
            this.telemetryObj.unitDisplayed(adSessionId);
            return;
        }
        // No offers neither closes nor shows the view; it only reports to telemetry.
        this.telemetryObj.unitNoOffers(adSessionId);
        Logger.d("JsObject", "Did not receive fluent co ad offers");
    }

    /****
     * This method uses androids main thread utilities to animate and update ad view height.
     *
     * @param arr = array of data received from JS object.
     */
    private void handleContentHeight(String[] arr) {
        Logger.d("handleContentHeight","************************************************************");
        Logger.d("handleContentHeight", "*                    Handle Content Height                 *");
        Logger.d("handleContentHeight","************************************************************");

        // Without a value after the event name there is nothing to size to.
        if (arr.length < 2) {
            Logger.e("handleContentHeight", "Invalid event data for content height");
            return;
        }
        double adViewHeight;
        try {
            adViewHeight = Double.parseDouble(arr[1]);
        } catch (NumberFormatException e) {
            Logger.e("handleContentHeight", "Failed to parse content height: " + arr[1]);
            // An unparsable value becomes 0 and so falls into the ignored branch below.
            adViewHeight = 0;
        }

        // Zero or negative heights are ignored, so this event never collapses the view; collapsing
        // is done by closeWebview.
        if (adViewHeight > 0) {
            double finalAdViewHeight = adViewHeight;
            this.handler.post(() ->
                    {
                        if (this.context == null || this.webview == null) {
                            Logger.e("handleContentHeight", "Context or WebView is null. Cannot proceed.");
                            return;
                        }

                        // Read at run time on the main thread; before layout the parent may report
                        // 0, which turns off the cap below.
                        parentHeight = getParentHeight(this.webview);
                        Log.d("handleContentHeight", "parentHeight: " + parentHeight);

                        final ViewGroup.LayoutParams layoutParams = this.webview.getLayoutParams();
                        if (layoutParams == null) {
                            Logger.e("handleContentHeight", "WebView LayoutParams is null. Cannot update height.");
                            return;
                        }

                        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
                        // The reported height is in dp; it is scaled to pixels by screen density
                        // and rounded up. E.g. 150.5 at density 2.0 gives ceil(301.0) = 301 px,
                        // and with scrolling on and a 250 px parent it becomes min(250, 301) =
                        // 250.
                        int newHeight = isScrollingEnabled && parentHeight > 0
                                ? Math.min(parentHeight, (int) Math.ceil(metrics.density * finalAdViewHeight))
                                : (int) Math.ceil(metrics.density * finalAdViewHeight);

                        Log.d("handleContentHeight", "newHeight: " + newHeight);

                        // Skipping an unchanged height avoids a needless animation and a repeated
                        // onContentHeightChanged call.
                        if (layoutParams.height == newHeight) {
                            Logger.d("handleContentHeight", "WebView height is already updated. No changes required.");
                            return;
                        }

                        // Animates from the current height to the target over 100 ms, writing each
                        // interim value into the same layout params object.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.height, newHeight);
                        valueAnimator.setDuration(100);
                        valueAnimator.addUpdateListener(animation -> {
                            layoutParams.height = (Integer) animation.getAnimatedValue();
                            this.webview.setLayoutParams(layoutParams);
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Sets the exact target at the end, so the final height does not
                                // depend on the last animated frame.
                                layoutParams.height = newHeight;

                                webview.setLayoutParams(layoutParams);
                                webview.requestLayout(); // Ensure layout updates

                                if (adFlowListener != null) {
                                    // The listener gets the reported dp value, not the pixel
                                    // height; an input of 150 arrives as 150.0 because it was
                                    // parsed to a double.
                                    adFlowListener.onContentHeightChanged(viewId, String.valueOf(finalAdViewHeight));
                                } else {
                                    Logger.e("handleContentHeight", "AdFlowListener is null. Cannot notify of height change.");
                                }
                            }
                        });

                        valueAnimator.start();
                        // Logged as soon as the animation starts; the height reaches newHeight
                        // only when it ends.
                        Logger.d("LayoutParams", "Updated WebView height to: " + newHeight);
                    }
            );
        } else {
            Logger.d("handleContentHeight", "Ad view height is below the minimum threshold: " + adViewHeight);
        }
    }

    /**
     * Returns the parent's current height in pixels, or -1 when the view has no parent or its
     * parent is not a View, as with a window's root.
     */
    private int getParentHeight(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            return ((View) parent).getHeight();
        }
        return -1; // Parent height not accessible
    }

}
