/*
 * Creates and configures one WebView for in-app messages and builds message URLs that carry the
 * screen size and a miu value. initializeWebView has to run first: it stores the dimensions from
 * getScreenDimensions and creates the WebView, and getContent and the webView property both depend
 * on that state. Until then, reading either one throws.
 */
package com.solsario.inked.inAppMessage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.properties.Delegates

class InAppMessageView {
    lateinit var webView: WebView
        private set
    /**
     * Delegates.notNull makes any read before initializeWebView throw IllegalStateException rather
     * than return a default value.
     */
    private var screenWidth by Delegates.notNull<Int>()
    private var screenHeight by Delegates.notNull<Int>()

    @SuppressLint("SetJavaScriptEnabled")
    fun initializeWebView(activity: Context, webViewClient: WebViewClient?, listener: MovableInAppClient.OnUrlLoadingListener?) {
        val (screenWidth, screenHeight) = getScreenDimensions(activity)
        this.screenWidth = screenWidth
        this.screenHeight = screenHeight


        webView = WebView(activity).apply {
            settings.apply {
                javaScriptEnabled = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                loadWithOverviewMode = true
                displayZoomControls = false
                mediaPlaybackRequiresUserGesture = false
                setSupportZoom(false)
                domStorageEnabled = true
                // Lets page script call window.open without a user gesture.
                javaScriptCanOpenWindowsAutomatically = true
                builtInZoomControls = false
            }
            // Set the initial scale, 0 is the default value
            setInitialScale(0)
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
            setPadding(0, 0, 0, 0)
            isScrollbarFadingEnabled = true
            setBackgroundColor(Color.TRANSPARENT) // Set background to transparent
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Passing true also removes the disk cache files, so message pages are fetched again
            // instead of being served from earlier loads.
            clearCache(true)
            clearHistory()
            // Use the provided client, or fall back to the default one
            this.webViewClient = webViewClient ?: MovableInAppClient(listener)
            isHardwareAccelerated
        }
    }

    /**
     * Existing query parameters are kept, and the three new ones are appended after them. Example:
     * path /m with a 1080x2340 screen and miu abc becomes
     * /m?mi_viewport_width=1080&mi_viewport_height=2340&miu=abc.
     */
    fun getContent(url: String, miu: String): String {
        return Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("mi_viewport_width", screenWidth.toString())
            .appendQueryParameter("mi_viewport_height", screenHeight.toString())
            .appendQueryParameter("miu", miu)
            .build()
            .toString()

    }
}
