/*
 * Builds slider campaign widgets that overlay the current screen. load checks the site
 * configuration's disabled features, needs an offer id and a current page under state.runSynced,
 * then asks createViewController for a SliderViewController. The widget it wraps obeys
 * restrictions and uses the slider show cooldown intervals. It starts from the campaign status
 * stored for its offer id by OfferCampaignStatusTracker.
 */
package com.garnora.granifysdk.campaigns.campaignLoader

import com.garnora.granifysdk.campaigns.CampaignWidget
import com.garnora.granifysdk.campaigns.CampaignWidgetViewController
import com.garnora.granifysdk.campaigns.hidableCampaign.HidableCampaign
import com.garnora.granifysdk.campaigns.restrictable.ObeyRestrictionsController
import com.garnora.granifysdk.campaigns.slider.SliderViewController
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.helpers.OfferCampaignStatusTracker
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.periodic.CooldownManager
import com.garnora.granifysdk.requests.granify.config.DisabledFeature
import com.garnora.granifysdk.state.State

internal class OverlaidCampaignLoader(
    override val config: SDKConfiguration,
    val state: State
) : BaseCampaignLoader(config), Loadable {

    override fun load(campaign: Campaign, loadHidden: Boolean): CampaignWidget? {
        // A disabled slider feature returns null before State is touched or any status is read.
        if (config.siteConfiguration.disabledFeatures.contains(DisabledFeature.SLIDER_DISPLAY)) {
            Logger.write("OverlaidCampaignLoader: Slider display is disabled in site configuration. Campaign will not be loaded.", Level.DEBUG)
            return null
        }
        return campaign.offerId?.let { offerId ->
            var widget: HidableCampaign? = null
            state.runSynced {
                val page = it.page
                page?.run {
                    val viewController = createViewController(campaign)
                    // Reads the status recorded for this offer id so the new widget starts from
                    // it; the pair is logged at INFO level.
                    val initialStatus = OfferCampaignStatusTracker.getOfferCampaignStatus(offerId)
                    Logger.write({ "Loaded initial offer campaign status from data store($offerId -> $initialStatus)" }, Level.INFO)
                    // Unlike inline widgets, slider widgets obey restrictions and are throttled by
                    // the site's slider show cooldown intervals.
                    widget = HidableCampaign(
                        offerId = offerId,
                        activity = currentActivity,
                        hideOnStart = loadHidden,
                        state = this@OverlaidCampaignLoader.state,
                        widgetData = getWidgetData(campaign),
                        viewController = viewController,
                        restrictionStateController = ObeyRestrictionsController(),
                        cooldownManager = CooldownManager(
                            cooldownIntervals = config.siteConfiguration.sliderShowCooldownIntervals
                        ),
                        initialCampaignStatus = initialStatus
                    )
                }
            }
            widget
        }
    }

    override fun createViewController(campaign: Campaign): CampaignWidgetViewController? {
        var viewController: CampaignWidgetViewController? = null
        campaign.offerId?.let { offerId ->
            state.runSynced { appState ->
                appState.page?.let { page ->
                    val bounds = page.safeAreaCallback?.invoke()
                    // The slider is created through the activity's support fragment manager. Its
                    // close button style, minimum size and safe-area offsets come from site
                    // configuration, and its initial page type comes from the page identifier.
                    viewController =
                        SliderViewController.create(
                            page.currentActivity.supportFragmentManager,
                            SliderViewController.prepareArgs(
                                assetURL = getAssetURL(campaign),
                                closeButtonStyle = config.siteConfiguration.closeButtonStyle,
                                safeArea = bounds,
                                minWidgetDimensions = config.siteConfiguration.minSliderSize,
                                offerId = offerId,
                                initialPageType = page.pageIdentifier.pageType,
                                configScript = prepareConfigScript(getWidgetData(campaign)),
                                safeAreaOffsets = config.siteConfiguration.safeAreaOffsets
                            )
                        )
                }
            }
        }
        // This is null when the campaign has no offer id or State has no page.
        return viewController
    }
}
