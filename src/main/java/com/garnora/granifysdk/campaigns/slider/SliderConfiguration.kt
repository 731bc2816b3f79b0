/*
 * Holds optional widget-defined slider layouts with fixed dp sizes and a mobile aspect ratio;
 * toString prints each layout, or null when no layout set is given.
 */
package com.garnora.granifysdk.campaigns.slider

import com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout.WidgetDefinedSliderLayoutSet

class SliderConfiguration(val widgetDefinedLayouts: WidgetDefinedSliderLayoutSet? = null) {

    val TABLET_WIDTH_DP = 278
    val TABLET_HEIGHT_DP = 487
    val MOBILE_ASPECT_RATIO = 1.3913044f
    val SHADOW_PADDING_SIZE_DP = 8

    override fun toString(): String {
        return "portrait: ${widgetDefinedLayouts?.portraitLayout}\n" +
                "landscape: ${widgetDefinedLayouts?.landscapeLayout}\n" +
                "tablet: ${widgetDefinedLayouts?.tabletLayout}"
    }
}
