/*
 * Pairs a campaign with an optional asset URL for JSON encoding by a custom serializer.
 */
package com.garnora.granifysdk.campaigns.webview

import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.serializers.WidgetDataSerializer

import kotlinx.serialization.Serializable

@Serializable(with = WidgetDataSerializer::class)
internal class WidgetData(val campaign: Campaign, val assetURL: String?) {
    /**
     * Always true, since no constructor argument sets it.
     */
    val shouldDisplay: Boolean = true
}
