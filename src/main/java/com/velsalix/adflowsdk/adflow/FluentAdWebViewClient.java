package com.velsalix.adflowsdk.adflow;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

/**
 * Stops every navigation in the ad WebView and opens the target in a full-screen popup dialog
 * instead.
 */
public class FluentAdWebViewClient extends WebViewClient {

    private final String LOG_TAG_NAME = getClass().getName();

    private final Context context;

    /**
     * Can be replaced through setAdSessionId. The value current when the page finishes is the one
     * reported.
     */
    private String adSessionId;
    /**
     * Constructor for WebViewClient to handle different web-related events.
     */
    public FluentAdWebViewClient(JavascriptEventBridge javascriptEventBridge, Context context, String adSessionId) {
        this.javascriptEventBridge = javascriptEventBridge;
        this.context = context;
        this.adSessionId = adSessionId;
    }

    private JavascriptEventBridge javascriptEventBridge;

    @Override
    public void onPageFinished(WebView View, String url) {
        Logger.d("FluentAdWebViewClient", "----------- FluentAdWebViewclient -> onPageFinished: " + url);
        super.onPageFinished(View, url);
        // The bridge's timeout handler is removed before the unit is reported launched for the
        // current session id.
        javascriptEventBridge.removeTimeoutHandler();
        javascriptEventBridge.telemetryObj.unitLaunched(adSessionId);
    }

    public void setAdSessionId(String sessionId) {
        adSessionId = sessionId;
    }


    @Override
    public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request ) {
        Logger.d("FluentAdWebViewClient", "----------- shouldOverrideUrlLoading: " + request.getUrl().toString());
        // If parsing throws, url stays empty and the toast branch runs instead of the popup.
        String url = "";
        try {
            url = String.valueOf(Uri.parse(request.getUrl().toString()));
        } catch (Exception e) {
            // Handle any errors that may occur during URI creation
            e.printStackTrace();
        }

        // Check if the URI is valid and not empty
        if (!url.isEmpty()) {
            // Show the popup window with the extracted URI
            showPopupWindow(url);
        } else {
            Toast.makeText(context, "URL parsing failed", Toast.LENGTH_SHORT).show();
        }
        // Always true, so the ad WebView never navigates itself. Links only open in the popup.
        return true;
    }

    /**
     * Builds a new dialog on each call. context must be able to host a window, typically an
     * Activity.
     */
    protected void showPopupWindow(String url) {
        Logger.d("FluentAdWebViewClient", "----------- showPopupWindow: " + url);
        // Create and initialize the dialog
        Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView. Android rejects it once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title bar
        dialog.setContentView(R.layout.item_popup_window); // Set layout for the dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Set transparent background
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // Set dialog size to full screen
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // Make dialog fullscreen
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // Allow window to extend outside the screen
        dialog.setCancelable(true); // Make dialog cancelable

        // Initialize WebView and set properties
        WebView webView = dialog.findViewById(R.id.wvPopup);
        webView.setBackgroundColor(Color.WHITE);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript

        // Initialize buttons and text views
        ImageView imgCancel = dialog.findViewById(R.id.imgCancel);
        TextView tvDone = dialog.findViewById(R.id.tvDone);
        CardView cvHeader = dialog.findViewById(R.id.cvHeader);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        // Set up header background drawable
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(0f);
        cvHeader.setBackground(gradientDrawable);

        // Header click listener does nothing
        cvHeader.setOnClickListener(v -> {});
        // Set up done button click listener to dismiss dialog
        tvDone.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Set up cancel button click listener to dismiss dialog
        imgCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Set WebViewClient to handle URL loading and dismiss dialog when Google Play links are clicked
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Play Store links (market scheme or Play web host) close the popup and go to the
                // system. Anything else loads inside the popup because false is returned.
                if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
                    try {
                        dialog.dismiss();

                        // Only ActivityNotFoundException is caught, and the dialog is already
                        // dismissed by then.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Logger.e("WebView", "No application can handle this request."); // Log error if no app can handle the request
                    }
                    return true;
                }
                return false;
            }

            // Cancel, Done and the title are made visible only here, after a page in the popup
            // finishes loading.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Show buttons and set title text when page load is complete
                imgCancel.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
                tvTitle.setText(view.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            }
        });

        // Configure WebView settings
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // An https page in the popup cannot load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Load the initial URL
        webView.loadUrl(url);

        // Handle back button press to dismiss the dialog
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Returning false leaves the key unconsumed, so the dialog's own back handling also
            // runs.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.dismiss();
            }
            return false;
        });

        dialog.show();
    }
}
