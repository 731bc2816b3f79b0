package com.garnora.granifysdk.campaigns.slider.sliderPositions

import android.content.Context
import android.view.Gravity
import com.garnora.granifysdk.R
import com.garnora.granifysdk.campaigns.LayoutType
import com.garnora.granifysdk.campaigns.slider.SliderConfiguration
import com.garnora.granifysdk.campaigns.slider.SliderPositioning
import com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout.WidgetDefinedSliderLayout
import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.SliderMargins

/**
 * Lays out a wide slider that spans the full screen height minus the safe-area insets and sits
 * flush against the right inset. Its width comes from the aspect ratio unless a widget layout for
 * landscape supplies one.
 */
internal class MobileLandscape : SliderPosition {

    /**
     * Generates the positioning details for a mobile device in landscape mode, applying necessary margins
     * and calculating dimensions while considering safe area constraints.
     *
     * @param context The current context, used to fetch screen dimensions and other resources.
     * @param safeArea The safe area margins to be applied, which might alter positioning to avoid
     *                 overlap with non-usable screen areas.
     * @param minimumSize The minimum size constraints for the slider to be displayed properly.
     * @param sliderConfiguration Configuration details for the slider, including default settings.
     * @return A SliderPositioning object containing the calculated position and dimensions for the slider,
     *         or null if the slider cannot meet minimum size or other layout requirements.
     *
     * This function calculates the height and width of the slider based on screen dimensions and safe area,
     * possibly using a widget-defined layout if provided. It ensures the slider meets the minimum size
     * requirements. Then, it calculates the left and top margins based on the widget-defined layout and
     * safe areas. If the safe area overlaps the slider and no widget-defined layout is used, it returns null.
     * Finally, it constructs and returns a SliderPositioning object with adjusted dimensions, margins,
     * gravity, shadow padding, animation style, and layout type.
     */
    override fun positioning(
        context: Context,
        safeArea: SliderMargins?,
        minimumSize: MinimumSize,
        sliderConfiguration: SliderConfiguration,
    ): SliderPositioning? {
        // These are the full screen width and height in pixels, not the slider's size. The
        // slider's own size is held in width and height below.
        val sliderWidth: Float = getScreen(context).metrics.widthPixels.toFloat()
        val sliderHeight: Float = getScreen(context).metrics.heightPixels.toFloat()
        // A null safe area counts as zero on every side, and the status bar offset is added to the
        // bottom inset. As a result, totalVerticalInsets already includes the status bar.
        val safeAreaWithStatusBar: SliderMargins = safeArea.addStatusBarToMargins(context)
        val totalVerticalInsets: Int = safeAreaWithStatusBar.top + safeAreaWithStatusBar.bottom
        val widgetDefinedLayout = sliderConfiguration.widgetDefinedLayouts?.landscapeLayout

        // Without a widget layout, the slider fills the usable height. For example, a 1080 px
        // screen with a 0 top inset and a 60 bottom inset gives 1020.
        val height: Float = calculateHeight(widgetDefinedLayout, sliderHeight, totalVerticalInsets)
        // Width follows from height, so the two stay in MOBILE_ASPECT_RATIO whenever no widget
        // layout is present.
        val width: Float = calculateWidth(widgetDefinedLayout, height, sliderConfiguration)

        // The size check runs before shadow padding is added, so the minimum applies to the
        // content box only.
        if (!minimumSize.isSafe(context, width, height)) {
            Logger.write(
                "Slider does not meet the minimum size in landscape orientation, slider will not be shown",
                Level.ERROR,
            )
            return null
        }
        // This is 0 when height fills the usable space, which is the default. It becomes negative
        // when a widget-defined height exceeds that space.
        val centeringPadding: Float = calculateCenteringPadding(sliderHeight, totalVerticalInsets, height)

        // The default is right-aligned. For example, a 2400 px screen, a 1500 px slider and a 100
        // px right inset give 800.
        val leftMargin: Float = calculateLeftMargin(widgetDefinedLayout, safeAreaWithStatusBar, sliderWidth, width)
        val topMargin: Float = calculateTopMargin(widgetDefinedLayout, safeAreaWithStatusBar, context, sliderHeight, centeringPadding)

        // Only the left edge is tested, because the default top margin always starts at the top
        // inset. Widget-defined layouts are exempt and are shown even when they overlap.
        if (safeAreaWithStatusBar.left > leftMargin) {
            if (widgetDefinedLayout == null) {
                Logger.write("Slider safe area overlaps slider in landscape orientation, slider will not be shown", Level.ERROR)
                return null
            }
        }

        val shadowPadding = shadowPadding(context, sliderConfiguration)

        // Shadow padding is applied last, so both the size check and the overlap check use the
        // unpadded box.
        return accountForShadowPadding(
            SliderPositioning(
                width = width.toInt(),
                height = height.toInt(),
                leftMargin = leftMargin.toInt(),
                topMargin = topMargin.toInt(),
                gravity = Gravity.TOP or Gravity.START,
                shadowPadding = shadowPadding,
                animationStyle = R.style.SlideFromRightAnimation,
                layoutType = LayoutType.WIDE,
            ),
        )
    }

    /**
     * Calculates the top margin for the slider, taking into account the provided margins, screen height, and
     * context. It uses the widget-defined layout if available; otherwise, it defaults to a centered position.
     *
     * @param widgetDefinedLayout Optional specific layout definitions for the slider, which can influence
     *                            how the top margin is calculated.
     * @param safeAreaWithStatusBar The margins including status bar offsets to avoid overlapping system UI.
     * @param context The context used to access resources and screen metrics.
     * @param sliderHeight The total height of the available screen space.
     * @param centeringPadding The padding required to center the slider vertically when no specific offset
     *                         is provided by the widget layout.
     * @return The calculated top margin in pixels.
     * If the widget layout specifies a Y offset, the top margin is calculated based on that.
     * Otherwise, the top margin is set to add the centering padding to the provided top safe area margin.
     */
    private fun calculateTopMargin(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        safeAreaWithStatusBar: SliderMargins,
        context: Context,
        sliderHeight: Float,
        centeringPadding: Float,
    ): Float {
        // If the layout yields no Y-based value, this falls back to the same centered position as
        // the no-layout path.
        widgetDefinedLayout?.let { layout ->
            return layout.calculateTopPaddingFromYOffset(safeAreaWithStatusBar, sliderHeight, statusBarOffset(context))
                ?: (centeringPadding + safeAreaWithStatusBar.top)
        }
        return centeringPadding + safeAreaWithStatusBar.top
    }

    private fun calculateHeight(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        sliderHeight: Float,
        totalVerticalInsets: Int,
    ): Float = widgetDefinedLayout?.height ?: (sliderHeight - totalVerticalInsets)

    private fun calculateWidth(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        height: Float,
        sliderConfiguration: SliderConfiguration,
    ): Float = widgetDefinedLayout?.width ?: (height * sliderConfiguration.MOBILE_ASPECT_RATIO)

    private fun calculateCenteringPadding(
        sliderHeight: Float,
        totalVerticalInsets: Int,
        height: Float,
    ): Float = (sliderHeight - totalVerticalInsets - height) / 2

    /**
     * Calculates the left margin for the slider based on the widget layout, safe areas, and screen width.
     *
     * This function determines the left margin by checking if a widget-defined layout is provided. If so,
     * it attempts to calculate the left padding based on the widget's layout specifications. If the widget
     * layout is not provided or does not specify a left padding, the left margin is computed by subtracting
     * the slider width and the right safe area margin from the total screen width.
     *
     * @param widgetDefinedLayout An optional layout definition that can specify custom padding or margins.
     * @param safeAreaWithStatusBar SliderMargins object containing the margins of the safe area modified
     *                              to include the status bar offset.
     * @param sliderWidth The total width of the screen.
     * @param width The width of the slider.
     * @return The calculated left margin in pixels.
     */
    private fun calculateLeftMargin(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        safeAreaWithStatusBar: SliderMargins,
        sliderWidth: Float,
        width: Float,
    ): Float {
        widgetDefinedLayout?.let { layout ->
            layout.calculateLeftPaddingFromXOffset(
                safeAreaWithStatusBar,
                sliderWidth,
            )?.let { calculatedLeftPaddingFromXOffset ->
                return calculatedLeftPaddingFromXOffset
            }
        }
        // The right inset is kept clear, and any leftover space falls on the left.
        return sliderWidth - (width + safeAreaWithStatusBar.right)
    }
}
