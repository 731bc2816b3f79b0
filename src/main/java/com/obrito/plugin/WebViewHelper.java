package com.obrito.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obrito.plugin.utility.SypiLog;

import java.net.URISyntaxException;
import java.util.Locale;

public abstract class WebViewHelper {

    /**
     * Detaches the view if it has a parent. Any failure is swallowed, including a
     * ClassCastException when the parent is not a ViewGroup.
     */
    public static void removeFromParent(View thisView) {
        try {
            ViewParent parent = thisView.getParent();
            if (parent == null) {
                return; // Nothing to remove
            }

            // Otherwise remove the view from the parent hierarchy.
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(thisView);
        } catch (Throwable ignored) {
            // Failures while detaching are ignored.
        }
    }

    /**
     * Returns the height of the notification bar based on the relevant android
     * resource.
     *
     * @return integer height of the notification bar.
     */
    public static int getStatusBarHeight(Context context) {
        // Try and figure out the Status Bar Height
        Context activity = PlugInCore.findActivityOrDefault(context);
        // Without an activity the height falls back to 25dp, e.g. 25 * 2.0 density = 50px.
        if (activity == null) {
            // determine a DPI based height by using pixel values
            return (int) dpToPxWith(getDisplayMetrics(), 25);
        }

        Resources resources = activity.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the resource was not found, so the same 25dp fallback is used.
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }

        // determine a DPI based height by using pixel values
        return (int) dpToPxWith(getDisplayMetrics(), 25);
    }

    /**
     * Uses system-wide metrics, which need no Context.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Converts a DeviceIndependentPixel (DiP) Dimension to its equivalent number of pixels using
     * the scale density specified by the device.
     *
     * @param dp Float value indicating the Device Independent Pixel Dimension.
     * @return float the equivalent number of pixels.
     */
    public static float dpToPx(float dp) {
        return dpToPxWith(getDisplayMetrics(), dp);
    }

    public static float dpToPxWith(DisplayMetrics metrics, float dp) {
        // Callers cast the result to int, which truncates, e.g. 25dp at density 2.625 is 65.625
        // and becomes 65px.
        return dp * metrics.density;
    }

    /**
     * Measures a Width or Height measurement spec and returns the size.
     *
     * @param widthSpec Width or Height measurement specs
     * @return int size 0 if not set or the size itself
     */
    public static int getMeasuredSize(int widthSpec) {
        int specSize = View.MeasureSpec.getSize(widthSpec);
        return specSize < 0 ? 0 : specSize;
    }

    /**
     * Retrieves the ActionBar Height configured with the currently running device's theme.
     * if the theme could not be determined, a sensible default height will be reported.
     *
     * @param context the context from which the actionbar height will be retrieved.
     * @return int containing the android defined size of the ActionBar.
     */
    public static int getActionBarHeight(Context context) {

        // possibly we did not enter a context
        if (context == null) {
            // determine a DPI based height by using pixel values
            return (int) dpToPxWith(getDisplayMetrics(), 56.0f);
        }

        // try to get the value from the running device.
        TypedValue tv = new TypedValue();
        // The 56dp fallback applies only when a theme exists and cannot resolve actionBarSize.
        if (context.getTheme() != null && !context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // determine a DPI based height by using pixel values
            return (int) dpToPxWith(getDisplayMetrics(), 56.0f);
        }

        // tv.data holds a complex dimension; it is converted with the system metrics, not the
        // context's.
        return TypedValue.complexToDimensionPixelSize(tv.data, getDisplayMetrics());
    }

    /**
     * Configures an existing WebView to be used in the application.  The webview is passed in
     * as a component of an existing Layout control.
     *
     * @param layout ViewGroup containing the webview.
     * @param webView WebView to be configured.
     * @param openExternalLinks If the control should open links in another application
     */
    public static void configureWebView(final ViewGroup layout,
                                        final WebView webView,
                                        boolean openExternalLinks) {
        // Verify the parent controls are valid.
        if (layout == null || webView == null) {
            // With a null layout or web view, nothing is configured.
            return;
        }

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Enable javascript and storage, and disable caching and file access.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);

        // enable scrolling for the webview.
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // keep the parent from intercepting touches meant for the webview.
        webView.setOnTouchListener((view, motionEvent) -> {
            // The parent is asked on every touch. Returning false lets the web view still handle
            // the event itself.
            layout.requestDisallowInterceptTouchEvent(true);
            return false;
        });

        webView.setWebViewClient(new LinkHandlingWebViewClient(openExternalLinks));
    }

    public static class LinkHandlingWebViewClient extends WebViewClient {
        public final boolean openExternalLinks;

        public LinkHandlingWebViewClient(boolean openExternalLinks) {
            this.openExternalLinks = openExternalLinks;
        }

        public final void openIntentUrl(Context context, String url) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Only browsable activities match, and clearing the component and selector
                    // stops the URI from naming an exact target.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // When no activity resolves, the link is dropped without notice.
                    if (context.getPackageManager()
                            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(intent);
                    }
                }
            } catch (URISyntaxException e) {
                // A malformed intent URI is logged and the navigation is still reported as
                // handled.
                SypiLog.logStackTrace(e);
            }
        }

        @Override
        public void onReceivedError(WebView view, int code, String description, String url) {
            // Locale.US keeps the %d digits ASCII, e.g. code -2 gives "webview-error [-2] "
            // followed by the description.
            String msg = String.format(Locale.US, "webview-error [%d] %s", code, description);
            SypiLog.e("sypi", msg);
            super.onReceivedError(view, code, description, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                openIntentUrl(view.getContext(), url);

            } else if (openExternalLinks) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so it is dropped.
                    SypiLog.e("sypi", "no activity found for link");
                }
            } else {
                // Returning false lets the web view load the link itself; returning true means it
                // was handled here.
                return false;
            }

            return true;
        }
    }

    public static class ProgressWebChromeClient extends WebChromeClient {
        public ProgressBar progressBar = null;

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar == null) {
                return;
            }

            // The bar is shown again whenever a load reports under 100 and is hidden at exactly
            // 100.
            if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
