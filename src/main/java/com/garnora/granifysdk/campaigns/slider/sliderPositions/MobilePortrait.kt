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
 * Lays out a wide slider spanning the screen width minus the horizontal insets and anchored to the
 * bottom inset. Its height comes from the aspect ratio unless a widget layout for portrait
 * supplies one.
 */
internal class MobilePortrait : SliderPosition {

    /**
     * Generates the positioning details for a mobile device in portrait mode. This function calculates
     * the width, height, and margins of the slider based on the screen dimensions, safe area margins,
     * and a defined minimum size. It takes into account the device's safe areas and adjusts the slider
     * position accordingly.
     *
     * @param context The current context, used to access resources and device metrics.
     * @param safeArea The safe area margins to be applied, which could influence the positioning to
     *                 avoid overlapping with non-displayable screen parts like notches or status bars.
     * @param minimumSize Defines the minimum size requirements for the slider to ensure it is usable
     *                    and visible on the screen.
     * @param sliderConfiguration Configuration details for the slider that might include specific
     *                             requirements or preferences for its appearance.
     * @return A SliderPositioning object containing the calculated positions and dimensions for the slider,
     *         or null if the slider cannot meet the minimum size or other layout requirements.
     *
     * The function first retrieves device screen dimensions and adjusts the provided safe area margins
     * to include the status bar offset. It uses a widget-defined layout if available; otherwise, it
     * calculates default layout parameters. It checks if the slider meets minimum size requirements and,
     * if not, logs an error and returns null. It calculates the necessary margins and, when no
     * widget-defined layout is used, ensures that the slider does not overlap with the safe area, logging
     * an error and returning null if it does. Lastly, it constructs and returns a SliderPositioning object
     * with all the necessary layout information, considering any shadow padding and setting the animation
     * and layout type accordingly.
     */
    override fun positioning(
        context: Context,
        safeArea: SliderMargins?,
        minimumSize: MinimumSize,
        sliderConfiguration: SliderConfiguration,
    ): SliderPositioning? {
        val sliderWidth: Float = getScreen(context).metrics.widthPixels.toFloat()
        val sliderHeight: Float = getScreen(context).metrics.heightPixels.toFloat()
        // The status bar offset is added only to the bottom inset, so it enters the vertical
        // anchoring and not the horizontal insets.
        val safeAreaWithStatusBar: SliderMargins = safeArea.addStatusBarToMargins(context)
        val widgetDefinedLayout = sliderConfiguration.widgetDefinedLayouts?.portraitLayout

        val totalHorizontalInsets = safeAreaWithStatusBar.left + safeAreaWithStatusBar.right

        // For example, a 1080 px screen with 40 px left and right insets gives 1000.
        val width: Float = calculateWidth(widgetDefinedLayout, sliderWidth, totalHorizontalInsets)
        // Height is derived from width by dividing by MOBILE_ASPECT_RATIO. This mirrors landscape,
        // which multiplies height by the ratio instead.
        val height: Float = calculateHeight(widgetDefinedLayout, width, sliderConfiguration)

        // The size check runs before shadow padding is added, so the minimum applies to the
        // content box only.
        if (!minimumSize.isSafe(context, width, height)) {
            Logger.write(
                "Slider does not meet the minimum size in portrait orientation, slider will not be shown",
                Level.ERROR,
            )
            return null
        }
        // With the default width this is always 0, so the left margin equals the left inset. It
        // only matters when a widget-defined width is narrower.
        val centeringPadding: Float = calculateCenteringPadding(sliderWidth, totalHorizontalInsets, width)

        // The fallback centers the slider horizontally between the left and right insets.
        val leftMargin: Float = calculateLeftMargin(widgetDefinedLayout, safeAreaWithStatusBar, sliderWidth, centeringPadding)
        // The default top is derived from the bottom, so a taller slider moves up rather than
        // down.
        val topMargin: Float = calculateTopMargin(widgetDefinedLayout, safeAreaWithStatusBar, context, sliderHeight, height)

        // Only the top edge is tested, because a slider taller than the space above the bottom
        // inset pushes its top past the top inset. Widget-defined layouts are exempt and are shown
        // anyway.
        if (safeAreaWithStatusBar.top > topMargin) {
            if (widgetDefinedLayout == null) {
                Logger.write("Slider safe area overlaps slider in portrait orientation, slider will not be shown", Level.ERROR)
                return null
            }
        }

        val shadowPadding = shadowPadding(context, sliderConfiguration)

        return accountForShadowPadding(
            SliderPositioning(
                width = width.toInt(),
                height = height.toInt(),
                leftMargin = leftMargin.toInt(),
                topMargin = topMargin.toInt(),
                gravity = Gravity.TOP or Gravity.START,
                shadowPadding = shadowPadding,
                animationStyle = R.style.SlideFromBottomAnimation,
                layoutType = LayoutType.WIDE,
            ),
        )
    }

    private fun calculateWidth(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        sliderWidth: Float,
        totalHorizontalInsets: Int,
    ): Float = widgetDefinedLayout?.width ?: (sliderWidth - totalHorizontalInsets)

    private fun calculateHeight(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        width: Float,
        sliderConfiguration: SliderConfiguration,
    ): Float = widgetDefinedLayout?.height ?: (width / sliderConfiguration.MOBILE_ASPECT_RATIO)


    /**
     * Calculates the left margin for the slider based on the widget's layout definitions,
     * safe area margins, screen width, and centering padding.
     *
     * @param widgetDefinedLayout An optional layout definition that may specify custom
     *                            padding or margins for the slider.
     * @param safeAreaWithStatusBar The safe area margins that include the status bar offset.
     * @param sliderWidth The total width of the screen or parent container.
     * @param centeringPadding The padding required to center the slider horizontally, calculated
     *                         based on the slider's width and the available space.
     * @return The calculated left margin in pixels.
     *
     * The function first checks if a widget-defined layout is provided and attempts to calculate
     * the left padding from the X offset defined in the layout. If no specific padding is defined,
     * it defaults to a more general calculation that adjusts the centering padding with the safe
     * area left margin.
     */
    private fun calculateLeftMargin(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        safeAreaWithStatusBar: SliderMargins,
        sliderWidth: Float,
        centeringPadding: Float,
    ): Float {
        // A layout that returns null for the X offset falls back to horizontal centering.
        widgetDefinedLayout?.let { layout ->
            layout.calculateLeftPaddingFromXOffset(
                safeAreaWithStatusBar,
                sliderWidth,
            )?.let { calculatedLeftPaddingFromXOffset ->
                return calculatedLeftPaddingFromXOffset
            }
        }
        return centeringPadding + safeAreaWithStatusBar.left
    }

    /**
     * Calculates the top margin for the slider based on the safe area, screen height, and optional
     * widget-defined layout.
     *
     * @param widgetDefinedLayout An optional layout definition that may specify custom top padding.
     * @param safeAreaWithStatusBar Safe area margins including the status bar offset.
     * @param context The context used to access resources and calculate specific dimensions like the status bar height.
     * @param sliderHeight The height of the screen or parent container where the slider is displayed.
     * @param height The calculated height of the slider.
     * @return The calculated top margin in pixels.
     *
     * If a widget-defined layout is provided and specifies a Y offset, the top margin is calculated from
     * this offset. If not, or if the widget layout does not provide sufficient information, the top margin
     * defaults to position the slider directly above the bottom of the safe area, considering both the
     * safe area bottom margin and the slider's height.
     */
    private fun calculateTopMargin(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        safeAreaWithStatusBar: SliderMargins,
        context: Context,
        sliderHeight: Float,
        height: Float,
    ): Float {
        // A layout that returns null for the Y offset falls back to bottom anchoring.
        widgetDefinedLayout?.let { layout ->
            layout.calculateTopPaddingFromYOffset(safeAreaWithStatusBar, sliderHeight, statusBarOffset(context))?.let { calculatedTopPaddingFromYOffset ->
                return calculatedTopPaddingFromYOffset
            }
        }
        // For example, a 2400 px screen, a 600 px slider and a bottom inset of 180 (which includes
        // the status bar) give 1620.
        return sliderHeight - (height + safeAreaWithStatusBar.bottom)
    }

    private fun calculateCenteringPadding(
        sliderWidth: Float,
        totalHorizontalInsets: Int,
        width: Float,
    ): Float = (sliderWidth - totalHorizontalInsets - width) / 2
}
