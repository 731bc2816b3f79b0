/*
 * Vertical layout that hosts a web view under an optional title, with a progress bar fed by a
 * chrome client while pages load. Construction inflates and configures everything at once; the
 * loading and navigation methods then forward to the web view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebContainerView extends LinearLayout {

    public boolean javaScriptEnabled;
    public WebView webView;
    public TextView titleView;

    public WebContainerView(Context context, boolean javaScriptEnabled) {
        super(context);
        // The flag must be stored before setupViews runs, because setupViews passes it to the web
        // view configuration.
        this.javaScriptEnabled = javaScriptEnabled;
        setupViews();
    }

    public final void setupViews() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing true attaches the inflated children directly to this layout, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_web, this, true);
        titleView = findViewById(R.id.sypi_web_text_title);

        WebViewHelper.ProgressWebChromeClient progress = new WebViewHelper.ProgressWebChromeClient();
        progress.setProgressBar((ProgressBar) findViewById(R.id.webProgressBar));

        webView = findViewById(R.id.sypi_web_view);
        WebViewHelper.configureWebView(this, webView, javaScriptEnabled);
        webView.setWebChromeClient(progress);
        webView.setVerticalScrollBarEnabled(false);

        // Touches landing on the container itself are handed to the web view, and the listener
        // returns whatever the web view reports as consumed.
        setOnTouchListener((view, event) -> webView.onTouchEvent(event));
    }

    public void loadHtml(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void navigateBack() {
        webView.goBack();
    }

    public void setTitle(int titleResId) {
        setTitle(getResources().getString(titleResId));
    }

    public void setTitle(String title) {
        // A null or empty title hides the title view so it takes no space; the text is set either
        // way.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
    }

    public void applyTheme(ConfigManager2 contentData) {
        FormStyle palette = contentData.getStyles();
        // The title takes the primary background and on-primary text colours, while the container
        // uses the general background colour.
        palette.applyPrimaryBackground(titleView);
        palette.applyOnPrimaryText(titleView);
        setBackgroundColor(palette.getBackgroundColor());
    }

}
