package com.garnora.granifysdk.campaigns.slider.sliderPositions

import android.content.Context
import android.view.Gravity
import com.garnora.granifysdk.R
import com.garnora.granifysdk.campaigns.LayoutType
import com.garnora.granifysdk.campaigns.slider.SliderConfiguration
import com.garnora.granifysdk.campaigns.slider.SliderPositioning
import com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout.WidgetDefinedSliderLayout
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.Dimensions
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.util.DecorViewHelper

/**
 * Lays out a slider of fixed dp size that is vertically centered and flush with the right inset.
 * It is used for tablets in both orientations, and its layout type is TALL rather than WIDE.
 */
internal class TabletPortraitLandscape : SliderPosition {

    /**
     * Generates the positioning details for a slider designed for tablets used in either portrait or
     * landscape mode. This function calculates the appropriate width, height, and margins of the slider
     * based on the tablet's screen dimensions, safe area margins, and the defined minimum size.
     *
     * @param context The current context used to access resources and device metrics.
     * @param safeArea The safe area margins to be applied, which could modify the positioning to avoid
     *                 overlapping with non-displayable screen parts like notches or system bars.
     * @param minimumSize Specifies the minimum size requirements for the slider to ensure it remains usable
     *                    and visible on the tablet.
     * @param sliderConfiguration Configuration details for the slider, which might include specific
     *                            settings or preferences for its appearance.
     * @return A SliderPositioning object containing the calculated positions and dimensions for the slider,
     *         or null if the slider cannot meet the minimum size or other layout requirements, or if the
     *         screen dimensions cannot be determined.
     *
     * The function first retrieves the device's decor view dimensions and adjusts the provided safe area
     * margins to include the status bar offset. It uses a widget-defined layout if available; otherwise,
     * it calculates default layout parameters. It checks if the slider meets minimum size requirements
     * and, if not, logs an error and returns null. It calculates the necessary margins and checks if the
     * slider overlaps with the safe area, logging an error and returning null if it does and no
     * widget-defined layout is used. Lastly, it constructs and returns a SliderPositioning object with all
     * the necessary layout information, considering any shadow padding and setting the animation and
     * layout type accordingly.
     */
    override fun positioning(
        context: Context,
        safeArea: SliderMargins?,
        minimumSize: MinimumSize,
        sliderConfiguration: SliderConfiguration,
    ): SliderPositioning? {
        // Decor view size is used here, unlike the phone positions, which read screen metrics. If
        // that size is unavailable, nothing is shown.
        val decorViewWidthHeight: Dimensions = DecorViewHelper.getDecorViewWidthHeight(context) ?: run {
            Logger.write("Unable to determine screen dimensions. Slider will not display.", level = Level.ERROR)
            return null
        }
        // These are the container dimensions, not the slider's own size.
        val sliderWidth: Float = decorViewWidthHeight.width.toFloat()
        val sliderHeight: Float = decorViewWidthHeight.height.toFloat()
        val safeAreaWithStatusBar: SliderMargins = safeArea.addStatusBarToMargins(context)
        val widgetDefinedLayout = sliderConfiguration.widgetDefinedLayouts?.tabletLayout

        // Size does not depend on the screen. For example, at density 2.0 a 300 dp height becomes
        // 600 px, truncated toward zero by the conversion.
        val height: Float = calculateHeight(widgetDefinedLayout, sliderConfiguration, context)
        val width: Float = calculateWidth(widgetDefinedLayout, sliderConfiguration, context)

        // The size check runs before shadow padding is added, so the minimum applies to the
        // content box only.
        if (!minimumSize.isSafe(context, width, height)) {
            Logger.write(
                "Slider does not meet the minimum size in tablet orientation, slider will not be shown",
                level = Level.ERROR,
            )
            return null
        }

        // For example, a 1600 px container with a 40 top inset, an 80 bottom inset and a 600 px
        // slider gives (1600 - 120 - 600) / 2 = 440, which produces a top margin of 480.
        val centeringPadding = calculateCenteringPadding(sliderHeight, safeAreaWithStatusBar, height)
        val leftMargin = calculateLeftMargin(widgetDefinedLayout, safeAreaWithStatusBar, sliderWidth, width)

        val topMargin = calculateTopMargin(widgetDefinedLayout, safeAreaWithStatusBar, context, sliderHeight, centeringPadding)

        val topMarginCoordinate = topMargin
        // This is the slider's bottom edge measured from the top of the container, used to compare
        // against the bottom inset.
        val bottomMarginCoordinate = topMargin + height
        // The top, bottom and left edges are tested. The right edge is not tested, because the
        // default left margin is computed from the right inset. A fixed-size slider larger than
        // the usable area fails here.
        val isSafeAreaOverlapping: Boolean = isSafeAreaOverlapping(sliderHeight, safeAreaWithStatusBar, leftMargin, topMarginCoordinate, bottomMarginCoordinate)

        // Widget-defined layouts are exempt and are shown even when they overlap.
        if (isSafeAreaOverlapping) {
            if (widgetDefinedLayout == null) {
                Logger.write(
                    "Slider safe area overlaps slider in tablet orientation, slider will not be shown",
                    level = Level.ERROR,
                )
                return null
            }
        }

        val shadowPadding = shadowPadding(context, sliderConfiguration)

        // Shadow padding is applied last, so the overlap check uses the unpadded box.
        return accountForShadowPadding(
            SliderPositioning(
                width = width.toInt(),
                height = height.toInt(),
                leftMargin = leftMargin.toInt(),
                topMargin = topMargin.toInt(),
                gravity = Gravity.TOP or Gravity.START,
                shadowPadding = shadowPadding,
                animationStyle = R.style.SlideFromRightAnimation,
                layoutType = LayoutType.TALL,
            ),
        )
    }

    /**
     * Calculates the height of the slider for tablet devices.
     * If a widget-defined layout is provided, its height is used.
     * Otherwise, the height is calculated based on the slider configuration's tablet height in dp,
     * converted to pixels.
     */
    private fun calculateHeight(widgetDefinedLayout: WidgetDefinedSliderLayout?, sliderConfiguration: SliderConfiguration, context: Context): Float =
        widgetDefinedLayout?.height ?: convertDpToPixel(sliderConfiguration.TABLET_HEIGHT_DP, context).toFloat()

    /**
     * Calculates the width of the slider for tablet devices.
     * If a widget-defined layout is provided, its width is used.
     * Otherwise, the width is calculated based on the slider configuration's tablet width in dp,
     * converted to pixels.
     */
    private fun calculateWidth(widgetDefinedLayout: WidgetDefinedSliderLayout?, sliderConfiguration: SliderConfiguration, context: Context): Float =
        widgetDefinedLayout?.width ?: convertDpToPixel(sliderConfiguration.TABLET_WIDTH_DP, context).toFloat()

    /**
     * Determines if the slider overlaps with the safe area margins.
     *
     * @param sliderHeight The height of the screen or parent container.
     * @param safeAreaWithStatusBar Safe area margins including the status bar offset.
     * @param leftMargin The calculated left margin of the slider.
     * @param topMarginCoordinate The top coordinate of the slider.
     * @param bottomMarginCoordinate The bottom coordinate of the slider.
     * @return True if the slider's top, bottom, or left margins overlap with the safe area; false otherwise.
     */
    private fun isSafeAreaOverlapping(
        sliderHeight: Float,
        safeAreaWithStatusBar: SliderMargins,
        leftMargin: Float,
        topMarginCoordinate: Float,
        bottomMarginCoordinate: Float,
    ) = safeAreaWithStatusBar.top > topMarginCoordinate || sliderHeight - safeAreaWithStatusBar.bottom < bottomMarginCoordinate || safeAreaWithStatusBar.left > leftMargin

    /**
     * Calculates the top margin for the slider based on context, widget-defined layout, safe area, screen height,
     * and a centering padding. If the widget-defined layout provides a top padding based on a Y offset,
     * that value is used; otherwise, the top margin is calculated by adding the centering padding to the
     * top margin from the safe area.
     *
     * @param widgetDefinedLayout The widget-defined layout configuration, if any, which may specify custom padding.
     * @param safeAreaWithStatusBar Safe area margins including the status bar offset.
     * @param context Context used to determine the status bar offset.
     * @param sliderHeight The height of the screen or parent container.
     * @param centeringPadding The padding required to center the slider vertically, calculated based on the slider's height and available space.
     * @return The calculated top margin in pixels.
     */
    private fun calculateTopMargin(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        safeAreaWithStatusBar: SliderMargins,
        context: Context,
        sliderHeight: Float,
        centeringPadding: Float,
    ): Float {
        // A layout that returns null for the Y offset falls back to vertical centering.
        widgetDefinedLayout?.let { layout ->
            layout.calculateTopPaddingFromYOffset(safeAreaWithStatusBar, sliderHeight, statusBarOffset(context))?.let { calculatedTopPaddingFromYOffset ->
                return calculatedTopPaddingFromYOffset
            }
        }
        return centeringPadding + safeAreaWithStatusBar.top
    }

    /**
     * Calculates the left margin for the slider based on the widget-defined layout, safe area margins,
     * screen width, and the slider's width.
     *
     * This function uses the widget-defined layout setup if provided, utilizing the left padding calculated
     * from the X offset. If no left padding is specified by the layout, or if the layout is not defined,
     * the left margin defaults to positioning the slider such that it respects the right safe area margin.
     *
     * @param widgetDefinedLayout An optional layout definition that can specify custom positioning and padding.
     * @param safeAreaWithStatusBar The safe area margins that include the status bar offset.
     * @param sliderWidth The width of the screen or parent container.
     * @param width The calculated width of the slider.
     * @return The calculated left margin in pixels.
     */
    private fun calculateLeftMargin(
        widgetDefinedLayout: WidgetDefinedSliderLayout?,
        safeAreaWithStatusBar: SliderMargins,
        sliderWidth: Float,
        width: Float,
    ): Float {
        // A layout that returns null for the X offset falls back to right alignment.
        widgetDefinedLayout?.let { layout ->
            layout.calculateLeftPaddingFromXOffset(
                safeAreaWithStatusBar,
                sliderWidth,
            )?.let { calculatedLeftPaddingFromXOffset ->
                return calculatedLeftPaddingFromXOffset
            }
        }
        // For example, a 1600 px container, a 500 px slider and a 40 px right inset give 1060.
        return sliderWidth - width - safeAreaWithStatusBar.right
    }

    /**
     * Calculates the padding needed to center the slider vertically within the available screen height,
     * taking into account the slider's height and the safe area margins.
     */
    private fun calculateCenteringPadding(
        sliderHeight: Float,
        safeAreaWithStatusBar: SliderMargins,
        height: Float,
    ): Float = (sliderHeight - (safeAreaWithStatusBar.top + safeAreaWithStatusBar.bottom) - height) / 2
}
