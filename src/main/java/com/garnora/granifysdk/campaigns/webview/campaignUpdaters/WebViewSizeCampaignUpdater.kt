/*
 * Builds JavaScript giving the page the web view size in pixels divided by density.
 */
package com.garnora.granifysdk.campaigns.webview.campaignUpdaters

internal object WebViewSizeCampaignUpdater {
    fun getScript(height: Int, width: Int, density: Float): String {
        // Dividing by zero density would give Infinity or NaN, so an empty script is returned
        // instead.
        if (density == 0f) return ""
        // For example, 1200 px at density 2.5 gives 480.0.
        return """
            GranifySDK.detectedWebWrapperHeight = ${height / density};
            GranifySDK.detectedWebWrapperWidth = ${width / density};
        """.trimIndent()
    }
}
