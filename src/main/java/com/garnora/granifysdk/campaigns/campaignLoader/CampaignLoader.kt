package com.garnora.granifysdk.campaigns.campaignLoader

import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.state.State

/**
 * A type that loads Campaign objects into their respective hidable campaigns.
 */
internal class CampaignLoader(sdkConfiguration: SDKConfiguration, state: State): Loadable {

    /**
     * Both loaders are built from the same configuration and state, so either route reads the same
     * site settings and page.
     */
    val overlaidCampaignLoader: Loadable = OverlaidCampaignLoader(
        config = sdkConfiguration,
        state = state
    )


    val inlineCampaignLoader: Loadable = InlineCampaignLoader(
        config = sdkConfiguration,
        state = state
    )

    /**
     * Prepares a hidable campaign to be displayed.
     *
     * @param campaign: Campaign
     *
     * @return HidableCampaign if it was able to be created, otherwise null
     */
    override fun load(campaign: Campaign, loadHidden: Boolean): CampaignWidget? = when (campaign.displayType) {
        // Sliders go to the overlaid loader and inline campaigns to the inline loader; any other
        // display type produces no widget.
        CampaignDisplayType.SLIDER -> overlaidCampaignLoader.load(campaign, loadHidden)
        CampaignDisplayType.INLINE -> inlineCampaignLoader.load(campaign, loadHidden)
        else -> null
    }

    /**
     * View controllers are routed the same way as load, so a campaign's widget and controller come
     * from one loader.
     */
    override fun createViewController(campaign: Campaign): CampaignWidgetViewController? = when (campaign.displayType) {
        CampaignDisplayType.SLIDER -> overlaidCampaignLoader.createViewController(campaign)
        CampaignDisplayType.INLINE -> inlineCampaignLoader.createViewController(campaign)
        else -> null
    }
}
