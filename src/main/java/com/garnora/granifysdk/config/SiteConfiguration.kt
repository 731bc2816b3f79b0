/*
 * Turns a parsed site configuration response into an immutable settings object that records when
 * it was built. The single factory reads the response's host fields and its optional custom values
 * block, replacing each missing custom value with a fixed default. The caller therefore always
 * receives a fully populated configuration with no nullable settings.
 */
package com.garnora.granifysdk.config

import com.garnora.granifysdk.campaigns.slider.SafeAreaOffsets
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MinimumSizes
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.requests.granify.config.DisabledFeature
import com.garnora.granifysdk.requests.granify.config.SiteConfigurationResponseModel
import com.garnora.granifysdk.requests.granify.config.SiteCustomValues
import java.util.Date

/**
 * As a data class, equality and copies include loadedAt, so two configurations built from the same
 * response at different times are not equal.
 */
data class SiteConfiguration(val matchingServerAddress: String,
                             val assetServerAddress: String,
                             val sendToEventsSwitches: SendToEventsSwitches,
                             val closeButtonStyle: CloseButtonStyle,
                             val httpLogLevel: Level,
                             val consoleLogLevel: Level,
                             val disabledFeatures: ArrayList<DisabledFeature>,
                             val minSliderSize: MinimumSizes,
                             val safeAreaOffsets: ArrayList<SafeAreaOffsets>,
                             val simpleMatchingGroups: Boolean,
                             val clearRestrictedOnTPV: Boolean,
                             val sliderShowCooldownIntervals: ArrayList<Int>,
                             val inlineAnimationDuration: Long,
                             val resetProductOnDupTPV: Boolean,
                             val allowDuplicatePageViewCalls: Boolean,
                             val pageScrapeOnResponseIntervals: ArrayList<Int>,
                             val loadedAt: Date = Date()) {

    companion object {
        fun fromResponseModel(responseModel: SiteConfigurationResponseModel): SiteConfiguration {
            val matchingServerAddress = "https:${responseModel.matchingHost}"
            val assetServerAddress = "https:${responseModel.assetHost}"
            // Unlike the custom values below, this is copied straight from the response with no
            // fallback.
            val sendToEventsSwitches = responseModel.sendToEventsSwitches

            // If customValues is null, every lookup in this block falls back to its default; a
            // single null field inside customValues falls back the same way.
            val closeButtonStyle = responseModel.customValues?.closeButtonStyle ?: CloseButtonStyle.DEFAULT
            val logLevel = responseModel.customValues?.httpLogLevel ?: Level.WARN
            val consoleLogLevel = responseModel.customValues?.consoleLogLevel ?: Level.DEBUG

            // Each fallback list is created on every call, so configurations built from responses
            // without that value never share one mutable list.
            val disabledFeatures = responseModel.customValues?.disabledFeatures ?: ArrayList()
            val minimumSliderSize = responseModel.customValues?.minSliderSize ?: MinimumSizes()
            val safeAreaOffsets  = responseModel.customValues?.safeAreaOffsets ?: ArrayList()
            val simpleMatchingGroups  = responseModel.customValues?.simpleMatchingGroups ?: true
            val clearRestrictedOnTPV  = responseModel.customValues?.clearRestrictedOnTPV ?: false
            val sliderShowCooldownIntervals = responseModel.customValues?.sliderShowCooldownIntervals ?: ArrayList()
            val inlineAnimationDuration = responseModel.customValues?.inlineAnimationDuration ?: 850L
            val resetProductOnDupTPV = responseModel.customValues?.resetProductOnDupTPV ?: false
            val allowDuplicatePageViewCalls = responseModel.customValues?.allowDuplicatePageViewCalls ?: false
            val pageScrapeOnResponseIntervals = responseModel.customValues?.pageScrapeOnResponseIntervals ?: arrayListOf(1, 3, 5)

            // Arguments are positional and must stay in constructor order; loadedAt is left out,
            // so it takes the time of this call.
            return SiteConfiguration(
                matchingServerAddress,
                assetServerAddress,
                sendToEventsSwitches,
                closeButtonStyle,
                logLevel,
                consoleLogLevel,
                disabledFeatures,
                minimumSliderSize,
                safeAreaOffsets,
                simpleMatchingGroups,
                clearRestrictedOnTPV,
                sliderShowCooldownIntervals,
                inlineAnimationDuration,
                resetProductOnDupTPV,
                allowDuplicatePageViewCalls,
                pageScrapeOnResponseIntervals
            )
        }
    }
}
