package com.garnora.granifysdk.campaigns.campaignLoader

import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.models.campaign.Campaign

internal interface Loadable {
    fun load(campaign: Campaign, loadHidden: Boolean): CampaignWidget?
    fun createViewController(campaign: Campaign): CampaignWidgetViewController?
}
