/*
 * Builds JavaScript that hands re-encoded widget data to the existing Granify.current_coupon,
 * which the load script creates.
 */
package com.garnora.granifysdk.campaigns.webview.campaignUpdaters

import com.garnora.granifysdk.campaigns.webview.WidgetData

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal object UpdateCampaignUpdater {
    fun getScript(widgetData: WidgetData): String {
        val jsonString = Json.encodeToString(widgetData)
        return """
            Granify.current_coupon.loadSharedData($jsonString);
        """.trimIndent()
    }
}
