/*
 * Serves as the SDK's static entry point. configure stores the app's config once, then starts
 * crash logging, device metrics, the client-change check and an experience-config fetch. The
 * suspend calls pass each request to Repository and hand its NetworkResponse back through the
 * caller's callback. All state lives in ConfigManager, so configure must run before the data
 * calls. Only outfits checks for this, by requiring a non-empty client name.
 */
package com.melrifen.styliticsdata

import android.app.Application
import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.logger.LogType
import com.melrifen.styliticsdata.logger.Logger
import com.melrifen.styliticsdata.mnm.ExperienceConfigManager
import com.melrifen.styliticsdata.model.Outfits
import com.melrifen.styliticsdata.model.ReplacementItems
import com.melrifen.styliticsdata.model.MelrifenConfig
import com.melrifen.styliticsdata.model.engagements.EngagementsTrackingInfo
import com.melrifen.styliticsdata.model.purchase.PurchasedItems
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.repository.Repository
import com.melrifen.styliticsdata.util.DeviceMetricsManager
import com.melrifen.styliticsdata.util.MelrifenCrashLogger

class MelrifenData {
    companion object {
        /**
         * Configure the SDK using MelrifenConfig.
         * @param config The configuration object for SDK.
         */
        fun configure(application: Application, config: MelrifenConfig) {
            // Throw exception if already initialized
            if (ConfigManager.isConfigured) {
                // A fresh Throwable is made only so the logger gets a stack trace showing where
                // the second configure call came from.
                val error = Throwable()
                // Logging is skipped when no logger is set, but the throw below happens either
                // way.
                Logger.logger?.let {
                    Logger.log(it, null, "Already configured, can’t be initialized again.", error, LogType.ERROR)
                }
                throw RuntimeException("Already configured, can’t be initialized again.")
            }

            // Storing the config must come first, because handleIfDifferentClient reads
            // clientName() from it. With no config that name would be empty.
            ConfigManager.initializeConfig(config, application)
            MelrifenCrashLogger.initialize()
            DeviceMetricsManager.sendDeviceMetrics()
            // A client name that differs from the saved one wipes stored data before anything is
            // read for the new client.
            ConfigManager.handleIfDifferentClient()
            ExperienceConfigManager.fetch()

            // The whole config is logged at debug level only after every setup step has run
            // without throwing.
            Logger.logger?.let {
                Logger.log(it, null, "SDK Configuration $config", null, LogType.DEBUG)
            }
        }

        /**
         *
         * @param filterInfo FilterInfo as Map<String, Any>
         * @param shouldEnableMixAndMatch Boolean
         * @param response (NetworkResponse<Outfits>) -> Unit
         * @return suspend
         */
        suspend fun outfits(
            filterInfo: Map<String, Any>,
            shouldEnableMixAndMatch: Boolean,
            response: (NetworkResponse<Outfits>) -> Unit
        ) {
            // clientName() falls back to empty when configure has not run, so this also rejects
            // outfits calls made before configuration.
            if (ConfigManager.clientName().isEmpty()) {
                throw RuntimeException("Client name should not be empty.")
            }
            // Repository's result is passed to the caller's callback unchanged.
            Repository.outfits(filterInfo, shouldEnableMixAndMatch) { response(it) }
        }

        /**
         *
         * @param optionsInfo OptionsInfo as Map<String, Any>
         * @param response (NetworkResponse<ReplacementItems>) -> Unit
         * @return suspend
         */
        suspend fun replacements(
            optionsInfo: Map<String, Any>,
            response: (NetworkResponse<ReplacementItems>) -> Unit
        ) {
            // Unlike outfits, no client-name check is made here, so a call before configure goes
            // straight to Repository.
            Repository.replacements(optionsInfo) { response(it) }
        }

        /**
         *
         * @param trackingInfo EngagementsTrackingInfo
         * @param response ((NetworkResponse<Unit>) -> Unit)?
         * @return suspend
         */
        suspend fun engagements(trackingInfo: EngagementsTrackingInfo, response: ((NetworkResponse<Unit>) -> Unit)? = null) {
            // response defaults to null, and the safe call drops the result when the caller gives
            // no callback.
            Repository.engagements(trackingInfo) { response?.invoke(it) }
        }

        /**
         *
         * @param purchasedItems PurchasedItems
         * @param response ((NetworkResponse<Unit>) -> Unit)?
         * @return suspend
         */
        suspend fun purchases(purchasedItems: PurchasedItems, response: ((NetworkResponse<Unit>) -> Unit)?) {
            // Here the callback has no default, so callers must pass it, though null is accepted
            // and the result is then dropped.
            Repository.purchases(purchasedItems) { response?.invoke(it) }
        }

        /**
         * @param crashLog Map<String, Any>
         * @param response (NetworkResponse<Unit>) -> Unit
         * @return suspend
         */
        internal suspend fun crashes(crashLog: Map<String, Any>, response: (NetworkResponse<Unit>) -> Unit) {
            // Being internal, only code in this module can send crash logs, and unlike engagements
            // and purchases the callback is required.
            Repository.crashes(crashLog) { response(it) }
        }
    }
}
