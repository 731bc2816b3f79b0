/*
 * Picks how the slider is sized and placed for the current screen and returns the data that
 * describes it. create reads the device type from the screen, passes the tablet or mobile entry of
 * MinimumSizes down, and the mobile path also branches on orientation. Each branch builds a new
 * position object and returns the result of its positioning call, which is nullable, so callers
 * must handle a missing result. The returned data class holds size, margins, gravity, shadow
 * padding and animation style, and only layoutType can change after creation.
 */
package com.garnora.granifysdk.campaigns.slider

import android.content.Context
import android.content.res.Configuration
import android.util.Log

import com.garnora.granifysdk.campaigns.LayoutType
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MinimumSize
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MinimumSizes
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MobileLandscape
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MobilePortrait
import com.garnora.granifysdk.campaigns.slider.sliderPositions.TabletPortraitLandscape
import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.DeviceType
import com.garnora.granifysdk.models.SliderMargins

/**
 * Layout values for one slider; layoutType is a var, so it can be changed after creation while the
 * other fields stay fixed.
 */
internal data class SliderPositioning(
        val width: Int,
        val height: Int,
        val leftMargin: Int,
        val topMargin: Int,
        val gravity: Int,
        val shadowPadding: SliderMargins,
        val animationStyle: Int,
        var layoutType: LayoutType
) {

    companion object Factory {
        fun create(
                context: Context,
                safeArea: SliderMargins?,
                minimumSizes: MinimumSizes,
                sliderConfiguration: SliderConfiguration,
        ): SliderPositioning? {
            // The lambda form lets the logger build this long message only when it is actually
            // written; a null safeArea prints each of its sides as null.
            Logger.write({ "<init>" + ": Got params:\n\t(safeArea: top: ${safeArea?.top} bottom: ${safeArea?.bottom} left: ${safeArea?.left} right: ${safeArea?.right})\n\t(minimumSizes: $minimumSizes)\n\t(widgetDefinedLayoutSet: \n$sliderConfiguration\n)" }, Level.DEBUG)
            // The when has no else branch, so every DeviceType value must have a case here or this
            // stops compiling; the minimum size passed on matches the device type.
            return when(context.getScreen().deviceType) {
                DeviceType.TABLET -> createForTablet(context, safeArea, minimumSizes.tablet, sliderConfiguration)
                DeviceType.MOBILE -> createForMobile(context, safeArea, minimumSizes.mobile, sliderConfiguration)
            }
        }

        private fun createForMobile(
                context: Context,
                safeArea: SliderMargins?,
                minimumSize: MinimumSize,
                sliderConfiguration: SliderConfiguration
        ): SliderPositioning? {
            // Any orientation other than portrait or landscape, such as undefined, logs a warning
            // and falls back to the portrait layout instead of returning null.
            return when (context.getScreen().orientation) {
                Configuration.ORIENTATION_PORTRAIT -> MobilePortrait().positioning(context, safeArea, minimumSize, sliderConfiguration)
                Configuration.ORIENTATION_LANDSCAPE -> MobileLandscape().positioning(context, safeArea, minimumSize, sliderConfiguration)
                else -> {
                    Log.w("Granify", "Unsupported screen orientation")
                    MobilePortrait().positioning(context, safeArea, minimumSize, sliderConfiguration)
                }
            }
        }

        private fun createForTablet(
                context: Context,
                safeArea: SliderMargins?,
                minimumSize: MinimumSize,
                sliderConfiguration: SliderConfiguration
        ) : SliderPositioning? {
            // Tablets use one position class for both orientations, so orientation is not checked
            // here.
            return TabletPortraitLandscape().positioning(context, safeArea, minimumSize, sliderConfiguration)
        }
    }

}
