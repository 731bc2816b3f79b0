/*
 * Sets the shared contract and default helpers for slider placement strategies, where each
 * strategy turns screen metrics, safe-area margins, a minimum size and a configuration into a
 * SliderPositioning, or null. The helpers convert dp to pixels, add the status bar height to the
 * bottom safe-area margin, and build an even shadow padding. They also enlarge a finished
 * positioning so that its shadow fits around it.
 */
package com.garnora.granifysdk.campaigns.slider.sliderPositions

import android.content.Context
import com.garnora.granifysdk.campaigns.slider.SliderConfiguration
import com.garnora.granifysdk.campaigns.slider.SliderPositioning
import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.util.StatusBarHelper

internal interface SliderPosition {
    fun positioning(
        context: Context,
        safeArea: SliderMargins?,
        minimumSize: MinimumSize,
        sliderConfiguration: SliderConfiguration,
    ): SliderPositioning?

    fun convertDpToPixel(
        dp: Int,
        context: Context,
    ): Int = (dp * getScreen(context).metrics.density).toInt()

    /**
     * Grows the box by the shadow on each side and moves its origin up and left by the same
     * amounts, so the content rectangle stays where it was. For example, width 300 with 8 px per
     * side becomes 316, and leftMargin 40 becomes 32.
     */
    fun accountForShadowPadding(sliderPosition: SliderPositioning): SliderPositioning {
        val shadowPadding = sliderPosition.shadowPadding
        val totalVerticalInsets = shadowPadding.top + shadowPadding.bottom
        val totalHorizontalInsets = shadowPadding.left + shadowPadding.right

        val height = sliderPosition.height.toFloat() + totalVerticalInsets
        val width = sliderPosition.width.toFloat() + totalHorizontalInsets
        val leftMargin = sliderPosition.leftMargin - shadowPadding.left
        val topMargin = sliderPosition.topMargin - shadowPadding.top

        // The shadow padding is passed through unchanged, so applying this a second time would
        // grow the box again.
        return SliderPositioning(
            width = width.toInt(),
            height = height.toInt(),
            leftMargin = leftMargin,
            topMargin = topMargin,
            gravity = sliderPosition.gravity,
            shadowPadding = sliderPosition.shadowPadding,
            animationStyle = sliderPosition.animationStyle,
            layoutType = sliderPosition.layoutType,
        )
    }

    /**
     * Adds the height of the status bar to the bottom margin of the given SliderMargins.
     * If the safeArea is null, its margins are taken as 0.
     *
     * @param context The context used to retrieve the status bar height.
     * @return A SliderMargins object with the updated bottom margin.
     */
    fun SliderMargins?.addStatusBarToMargins(context: Context): SliderMargins =
        SliderMargins(
            left = this?.left ?: 0,
            top = this?.top ?: 0,
            right = this?.right ?: 0,
            bottom = (this?.bottom ?: 0) + statusBarOffset(context),
        )

    fun shadowPadding(
        context: Context,
        config: SliderConfiguration,
    ): SliderMargins {
        // The same pixel amount is used on all four sides. convertDpToPixel truncates, so 5 dp at
        // density 2.75 gives 13.75, which becomes 13 px.
        val sliderAmount = convertDpToPixel(config.SHADOW_PADDING_SIZE_DP, context)
        return SliderMargins(
            left = sliderAmount,
            top = sliderAmount,
            right = sliderAmount,
            bottom = sliderAmount,
        )
    }

    fun statusBarOffset(context: Context): Int = StatusBarHelper.getStatusBarOffsetHeight(context)
}
