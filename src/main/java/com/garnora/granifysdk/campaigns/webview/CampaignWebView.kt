/*
 * A WebView that hosts campaign content with all scrolling turned off. loadCampaignUrl fixes media
 * and text settings, sets a custom user agent and turns on JavaScript. It then exposes a
 * JavascriptSdk bridge under the name "GranifySDK" and only after that loads the URL.
 * notifyLayoutChanged later calls back into the page's script so it can redraw its widgets.
 */
package com.garnora.granifysdk.campaigns.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import com.garnora.granifysdk.R
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.webview.javascript.JavascriptSdk
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

class CampaignWebView : WebView {

    /**
     * Every constructor chains to the four-argument WebView constructor, with missing style values
     * set to 0.
     */
    constructor(context: Context) : this(context, null, 0, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    // Scrolling is disabled for campaign content
    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int,
                              maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        return false
    }

    /**
     * The empty overrides mean scroll animations and direct scrollTo calls never move the content.
     */
    override fun computeScroll() {}
    override fun scrollTo(x: Int, y: Int) {}

    /**
     * The bridge is added before loadUrl so page scripts can reach GranifySDK while loading.
     * loadUrl returns without waiting for the page, so the second log marks the request, not page
     * load.
     */
    fun loadCampaignUrl(assetURL: String, campaignWidget: CampaignWidgetViewController, delegate: CampaignWebViewDelegate) {
        Logger.write({ "WebView: loading campaign URL: $assetURL" }, Level.DEBUG)

        configureWebViewSettings()

        addJavascriptInterface(JavascriptSdk(campaignWidget, delegate, this.context), "GranifySDK")

        loadUrl(assetURL)

        Logger.write({ "WebView: completed loading campaign" }, Level.DEBUG)
    }

    fun notifyLayoutChanged() {
        Logger.write({ "WebView: redrawing widgets" }, Level.DEBUG)
        // The result is discarded (null callback), and the call expects the loaded page to define
        // Granify.reDrawWidgets.
        evaluateJavascript("Granify.reDrawWidgets();", null)
    }

    private fun configureWebViewSettings() {
        settings.apply {
            // Lets campaign media start playing without a tap.
            mediaPlaybackRequiresUserGesture = false
            // A text zoom of 100 and default font sizes of 16 pin the text size the page starts
            // from.
            textZoom = 100
            defaultFontSize = 16
            defaultFixedFontSize = 16
        }

        setUserAgent()
        enableJavaScript()
    }

    private fun setUserAgent() {
        val defaultUserAgent = WebSettings.getDefaultUserAgent(context)
        val granifyUserAgentSuffix = resources.getString(R.string.user_agent_app_name)
        // Keeps the default user agent and appends the app-name string resource after a space.
        settings.userAgentString = "$defaultUserAgent $granifyUserAgentSuffix"
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun enableJavaScript() {
        settings.javaScriptEnabled = true
    }
}
