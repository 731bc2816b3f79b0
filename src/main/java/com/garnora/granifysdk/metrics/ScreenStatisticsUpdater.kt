/*
 * Reports the device's screen density, font scale, screen layout and orientation as counter
 * metrics. The four fields hold the last seen values. The constructor reports all of them once,
 * and later reports only the ones that differ when a configuration-changed broadcast arrives or
 * when the owning lifecycle starts. onStart registers the broadcast listener and onStop removes
 * it, so changes made while stopped are caught by the comparison run in onStart.
 */
package com.garnora.granifysdk.metrics

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.garnora.granifysdk.helpers.BaseIntentHandler
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

/**
 *  Metric sending for screen related settings
 *
 *  By screen related we mean: screen density, font scale, screen layout, orientation.
 *
 *  They are sent at creation and whenever the configuration changes one of these settings.
 */
class ScreenStatisticsUpdater(private val context: Context): BaseIntentHandler(context, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)), DefaultLifecycleObserver {

    /**
     * These start equal to the current configuration, so updateSettings reports nothing until the
     * configuration differs from what was seen at construction.
     */
    internal var densityDpi: Int = context.resources.configuration.densityDpi
    internal var fontScale: Float = context.resources.configuration.fontScale
    internal var screenLayout: Int = context.resources.configuration.screenLayout
    internal var orientation: Int = context.resources.configuration.orientation

    /**
     * The fields already match the configuration here, so the initial values are reported directly
     * instead of through updateSettings.
     */
    init {
        val config = context.resources.configuration
        onDensityDpiChanged(config.densityDpi)
        onFontScaleChanged(config.fontScale)
        onScreenLayoutChanged(config.screenLayout)
        onOrientationChanged(config.orientation)
    }

    enum class ScreenStatisticOptions {
        DENSITY_DPI,
        FONT_SCALE,
        SCREEN_LAYOUT,
        ORIENTATION
    }
    /**
     * The intent's contents are ignored; the current configuration is read from the context
     * instead.
     */
    override fun onEventReceived(intent: Intent?) {
        updateSettings(context.resources.configuration)
    }

    /**
     * Start listening for configuration changes
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        registerIntentListener()
        Logger.write("<init> started", Level.DEBUG)
        // This compares right away because the configuration may have changed while the listener
        // was unregistered.
        updateSettings(context.resources.configuration)
    }

    /**
     * Stop listening for configuration changes
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        unregisterIntentListener()
        Logger.write("<init> stopped", Level.DEBUG)
    }

    private fun onDensityDpiChanged(densityDpi: Int) {
        Logger.write("<init>: Density DPI changed to $densityDpi", Level.DEBUG)
        val trigger = "densityDPI.%d".format(densityDpi)
        Counter.countOnce(trigger)
    }

    private fun onFontScaleChanged(fontScale: Float) {
        Logger.write("<init>: Font scale changed to $fontScale", Level.DEBUG)
        // The dot is replaced, so a font scale of 1.15 gives "fontScale.1_15".
        val trigger = "fontScale.%s".format(fontScale.toString().replace('.', '_'))
        Counter.countOnce(trigger)
    }

    private fun onScreenLayoutChanged(screenLayout: Int) {
        Logger.write("<init>: Screen layout changed to $screenLayout", Level.DEBUG)
        val trigger = "screenLayout.%d".format(screenLayout)
        Counter.countOnce(trigger)
    }

    private fun onOrientationChanged(orientation: Int) {
        Logger.write("<init>: Orientation changed to $orientation", Level.DEBUG)
        val trigger = "orientation.%d".format(orientation)
        // Orientation calls Counter.count, while the other three settings call countOnce.
        Counter.count(trigger)
    }

    /**
     * mutableSetOf keeps insertion order, so metrics are always sent in the order density, font
     * scale, layout, orientation.
     */
    private fun triggerOnSettingUpdate(settingsUpdated: Set<ScreenStatisticOptions>) {
        for (setting in settingsUpdated) {
            when (setting) {
                ScreenStatisticOptions.DENSITY_DPI -> onDensityDpiChanged(densityDpi)
                ScreenStatisticOptions.FONT_SCALE -> onFontScaleChanged(fontScale)
                ScreenStatisticOptions.SCREEN_LAYOUT -> onScreenLayoutChanged(screenLayout)
                ScreenStatisticOptions.ORIENTATION -> onOrientationChanged(orientation)
            }
        }
    }

    /**
     * Each stored field is overwritten before triggerOnSettingUpdate runs, so the handlers read
     * the new values. For example, if only the orientation changes from 1 to 2, the set holds only
     * ORIENTATION and "orientation.2" is counted once.
     */
    internal fun updateSettings(config: Configuration) {
        val settingsUpdated = mutableSetOf<ScreenStatisticOptions>()
        if (densityDpi != config.densityDpi) {
            densityDpi = config.densityDpi
            settingsUpdated.add(ScreenStatisticOptions.DENSITY_DPI)
        }
        if (fontScale != config.fontScale) {
            fontScale = config.fontScale
            settingsUpdated.add(ScreenStatisticOptions.FONT_SCALE)
        }
        if (screenLayout != config.screenLayout) {
            screenLayout = config.screenLayout
            settingsUpdated.add(ScreenStatisticOptions.SCREEN_LAYOUT)
        }
        if (orientation != config.orientation) {
            orientation = config.orientation
            settingsUpdated.add(ScreenStatisticOptions.ORIENTATION)
        }
        triggerOnSettingUpdate(settingsUpdated)
    }
}
