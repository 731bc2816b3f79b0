/*
 * Groups the three parsed layouts, one each for portrait, landscape and tablet.
 */
package com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout

class WidgetDefinedSliderLayoutSet(
    val portraitLayout: WidgetDefinedSliderLayout,
    val landscapeLayout: WidgetDefinedSliderLayout,
    val tabletLayout: WidgetDefinedSliderLayout
)
