/*
 * Wraps an already initialized InAppMessageView's WebView in a FrameLayout. Construction
 * immediately loads the message URL with the screen size added, and a WebView that already has a
 * parent makes addView throw.
 */
package com.solsario.inked.inAppMessage

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout

@SuppressLint("ViewConstructor")
class MovableMessageView(context: Context, messageView: InAppMessageView, url: String, miu: String) : FrameLayout(context) {

    private val webView: WebView = messageView.webView

    init {
        webView.loadUrl(messageView.getContent(url, miu))
        addView(webView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
}
