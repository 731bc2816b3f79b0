/*
 * Shared helpers for campaign loaders, which derive everything they need from a Campaign and the
 * SDK configuration: the asset URL, a WidgetData that pairs the campaign with that URL, and the
 * config script built from it.
 */
package com.garnora.granifysdk.campaigns.campaignLoader

import com.garnora.granifysdk.campaigns.webview.WidgetData
import com.garnora.granifysdk.campaigns.webview.campaignUpdaters.LoadCampaignUpdater
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.models.campaign.Campaign

abstract class BaseCampaignLoader(open val config: SDKConfiguration) {

    internal fun prepareConfigScript(widgetData: WidgetData): String {
        return LoadCampaignUpdater.getScript(widgetData = widgetData)
    }

    fun getAssetURL(campaign: Campaign): String {
        return campaign.buildAssetURL(config)
    }

    /**
     * Builds a new WidgetData on each call, so the asset URL is recomputed every time.
     */
    internal fun getWidgetData(campaign: Campaign): WidgetData {
        return WidgetData(
            campaign = campaign,
            assetURL = getAssetURL(campaign)
        )
    }
}
