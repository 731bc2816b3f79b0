/*
 * Builds the JavaScript that first installs a campaign in the page from the widget data, encoded
 * as JSON.
 */
package com.garnora.granifysdk.campaigns.webview.campaignUpdaters

import com.garnora.granifysdk.campaigns.webview.WidgetData

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal object LoadCampaignUpdater {
    fun getScript(widgetData: WidgetData): String {
        val jsonString = Json.encodeToString(widgetData)
        // The JSON is embedded as a literal. The steps run in order: store granifyOffer, build the
        // widget from it, initialize it, then display messages.
        return """
            window.granifyOffer = $jsonString;
            Granify.current_coupon = new Granify.widget_class(granifyOffer);
            Granify.current_coupon.initialize();
            Granify.current_coupon.matchingRequestsMessageDisplay();
        """.trimIndent()
    }
}
