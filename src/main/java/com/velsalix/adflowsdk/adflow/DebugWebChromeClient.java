/*
 * Sends a WebView page's JavaScript console output and alert text to Logger, tagged with this
 * class's simple name.
 */
package com.velsalix.adflowsdk.adflow;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DebugWebChromeClient extends WebChromeClient {
    String className = getClass().getSimpleName();
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.d(className, message.message());
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.d(className, message);
        // The alert is confirmed at once, so the page's script continues and no alert dialog is
        // shown.
        result.confirm();
        return true;
    }
}
