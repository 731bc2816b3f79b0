/*
 * Intercepts navigation in the in-app message WebView and picks an action from the URL scheme.
 * http and https links are loaded in the same view. dismiss links and all other schemes hide the
 * view. A buttonID query parameter is passed to the optional listener only for inFrame,
 * inAppBrowser and dismiss links. Both shouldOverrideUrlLoading overloads, the request-based one
 * and the older string one, route into the same decision method.
 */
package com.solsario.inked.inAppMessage

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solsario.inked.utils.log.AppLogger

class MovableInAppClient(private val listener: OnUrlLoadingListener?) : WebViewClient() {

    private val logger = AppLogger()

    // Interface for callback functionality
    interface OnUrlLoadingListener {
        fun onButtonClicked(value: String)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val urlString = request.url.toString()
        return urlOverride(urlString, view)
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return urlOverride(url = url, view = view)
    }

    override fun onPageFinished(view: WebView, url: String) {
    }

    private fun urlOverride(url: String, view: WebView): Boolean {
        if (url.isNotBlank()) {
            val uri = Uri.parse(url)
            // URLs without a scheme are not loaded
            val scheme = uri.scheme ?: return true
            if (isHttpOrHttps(uri)) {
                // Web links are loaded inside the WebView, reporting the button if present
                if (hasParameter(uri, "inFrame")) {
                    getButtonValue(uri)?.let { buttonID ->
                        listener?.onButtonClicked(buttonID)
                    }
                    view.loadUrl(url)
                    return false
                } else if (hasParameter(uri, "inAppBrowser")){
                    getButtonValue(uri)?.let { buttonID ->
                        listener?.onButtonClicked(buttonID)
                    }
                    view.loadUrl(url)
                    return false
                }
                view.loadUrl(url)
                return false
            } else if (scheme.equals("dismiss", ignoreCase = true)) {
                getButtonValue(uri)?.let { buttonID ->
                    listener?.onButtonClicked(buttonID)
                }
                handleDismiss(view)
                return true
            } else if (!isHttpOrHttps(uri)) {
                handleDismiss(view)
                return true
            }
        } else {
            logger.log(1, "Url is Blank or Invalid")
            return true
        }
        return true
    }

    private fun handleDismiss(view: WebView) {
        // GONE hides the WebView and removes it from layout, but the view stays attached to its
        // parent and is not destroyed.
        view.visibility = View.GONE
    }


    private fun isHttpOrHttps(uri: Uri): Boolean {
        return uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)
    }

    private fun hasParameter(uri: Uri, parameterName: String): Boolean {
        return uri.queryParameterNames.contains(parameterName)
    }

    private fun getButtonValue(uri: Uri): String? {
        // The name is checked first so that an absent parameter gives null. A present but empty
        // buttonID= gives an empty string, which is still reported.
        return if (hasParameter(uri, "buttonID")) {
            uri.getQueryParameter("buttonID")
        } else {
            null
        }
    }
}
