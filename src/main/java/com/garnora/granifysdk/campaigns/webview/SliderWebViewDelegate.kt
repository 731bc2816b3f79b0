/*
 * Turns the layout set reported by a loaded slider campaign page into a new slider configuration
 * on its controller, then runs the base finish handler.
 */
package com.garnora.granifysdk.campaigns.webview

import com.garnora.granifysdk.campaigns.slider.SliderConfiguration
import com.garnora.granifysdk.campaigns.slider.SliderViewController
import com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout.WidgetDefinedSliderLayoutSet

internal class SliderWebViewDelegate(
    val sliderViewController: SliderViewController,
    override val offerId: String?
): BaseWebViewDelegate(sliderViewController, offerId) {

    override fun campaignWebViewDidFinishLoading(layouts: WidgetDefinedSliderLayoutSet) {
        // This replaces the controller's configuration object outright instead of editing the
        // existing one.
        sliderViewController.sliderConfiguration = SliderConfiguration(layouts)
        campaignWebViewDidFinishLoading()
    }
}
