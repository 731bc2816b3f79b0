/*
 * Builds inline campaign widgets for the page currently held in State. load returns null when
 * inline display is disabled in site configuration, when the campaign has no offer id or when no
 * page is set. Otherwise it wraps a view controller from createViewController in a
 * HidableCampaign. Inline widgets ignore restrictions and get a CooldownManager with an empty
 * interval list, unlike the slider loader.
 */
package com.garnora.granifysdk.campaigns.campaignLoader

import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.hidableCampaign.HidableCampaign
import com.garnora.granifysdk.campaigns.inline.InlineViewController
import com.garnora.granifysdk.campaigns.restrictable.IgnoresRestrictionsController
import com.garnora.granifysdk.campaigns.webview.CampaignWebViewProvider
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.periodic.CooldownManager
import com.garnora.granifysdk.requests.granify.config.DisabledFeature
import com.garnora.granifysdk.state.State

/**
 * A type that loads Campaign objects into their respective hidable campaigns.
 */
internal class InlineCampaignLoader(
    override val config: SDKConfiguration,
    val state: State,
    val campaignWebViewProvider: CampaignWebViewProvider = CampaignWebViewProvider()
): BaseCampaignLoader(config), Loadable {

    /**
     * Prepares a hidable campaign to be displayed.
     *
     * @param campaign: Campaign
     *
     * @return HidableCampaign if it was able to be created, otherwise null
     */
    override fun load(campaign: Campaign, hideOnStart: Boolean): CampaignWidget? {
        // This check runs before anything else, so a disabled feature skips all state access and
        // view creation.
        if (config.siteConfiguration.disabledFeatures.contains(DisabledFeature.INLINE_DISPLAY)) {
            Logger.write("InlineCampaignLoader: Inline display is disabled in site configuration. Campaign will not be loaded.", Level.DEBUG)
            return null
        }
        return campaign.offerId?.let { offerId ->
            var widget: HidableCampaign? = null
            // The widget is assigned into a local var from inside the runSynced block, because the
            // block's own result is not used; it stays null if no page is set.
            state.runSynced {
                val page = it.page
                page?.run {
                    // This calls state.runSynced again from inside this block, and its nullable
                    // result is passed to HidableCampaign as is.
                    val viewController = createViewController(campaign)
                    widget = HidableCampaign(
                        offerId = offerId,
                        activity = currentActivity,
                        hideOnStart = hideOnStart,
                        state = this@InlineCampaignLoader.state,
                        widgetData = getWidgetData(campaign),
                        viewController = viewController,
                        restrictionStateController = IgnoresRestrictionsController(),
                        cooldownManager = CooldownManager(arrayListOf())
                    )
                }
            }
            widget
        }
    }

    /**
     * Returns an InlineViewController tied to the current activity's application context, or null
     * when the campaign has no offer id or State has no page.
     */
    override fun createViewController(campaign: Campaign): CampaignWidgetViewController? {
        var viewController: CampaignWidgetViewController? = null
        campaign.offerId?.run {
            state.runSynced { appState ->
                appState.page?.run {
                    this.currentActivity?.run {
                        viewController = InlineViewController(
                            state = this@InlineCampaignLoader.state,
                            context = this.applicationContext,
                            assetURL = getAssetURL(campaign),
                            offerId = campaign.offerId,
                            configScript = prepareConfigScript(getWidgetData(campaign)),
                            sdkConfiguration = config,
                            campaignWebViewProvider = campaignWebViewProvider
                        )
                    }
                }
            }
        }
        // This is null unless every guard above passed.
        return viewController
    }
}
