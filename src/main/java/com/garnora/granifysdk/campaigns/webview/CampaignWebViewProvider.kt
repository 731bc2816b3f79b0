/*
 * Creates a new CampaignWebView on each call; the open class and method can be overridden.
 */
package com.garnora.granifysdk.campaigns.webview

import android.content.Context

open class CampaignWebViewProvider {
    open fun getCampaignWebView(context: Context): CampaignWebView {
        return CampaignWebView(context)
    }
}
