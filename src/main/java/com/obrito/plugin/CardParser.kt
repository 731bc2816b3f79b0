/*
 * Answers feature-gate questions and turns wallet responses into card models. Each gate requires
 * two things: a boolean from the network client's feature map, which counts as false when the key
 * is absent, and a flag from the plug-in's loading state. Parsing reads the response's raw JSON
 * with Gson.
 */
package com.obrito.plugin

import com.google.gson.Gson
import com.obrito.plugin.digitalcard.models.DigitalCard
import com.obrito.plugin.utility.SypiLog

object CardParser {

    @JvmStatic
    fun isCardHubEnabled(sypi: PlugInCore): Boolean {
        val loadingState = sypi.getLoadingState()
        val premise = sypi.getNetworkClient().getFeatures().getBoolean("cardHub", false)
        // Both must hold, so a missing "cardHub" feature yields false even when the loading state
        // allows it.
        return premise && loadingState.isCardHubEnabled()
    }

    @JvmStatic
    fun isReportLostStolenEnabled(sypi: PlugInCore): Boolean {
        val loadingState = sypi.getLoadingState()
        val premise = sypi.getNetworkClient().getFeatures().getBoolean("reportLostStolen", false)
        return premise && loadingState.isLostStolenEnabled()
    }

    @JvmStatic
    fun isVirtualCardDcEnabled(sypi: PlugInCore): Boolean {
        val loadingState = sypi.getLoadingState()
        val premise = sypi.getNetworkClient().getFeatures().getBoolean("virtualCardDC", false)
        // Gated on the card hub loading flag, so turning card hub off also turns this off.
        return premise && loadingState.isCardHubEnabled()
    }

    @JvmStatic
    fun isVirtualCardPlccEnabled(sypi: PlugInCore): Boolean {
        val loadingState = sypi.getLoadingState()
        val premise = sypi.getNetworkClient().getFeatures().getBoolean("virtualCardPLCC", false)
        return premise && loadingState.isCardHubEnabled()
    }

    @JvmStatic
    fun parseDigitalCard(response: WalletApiResult): DigitalCard? {
        try {
            val gson = Gson()
            return gson.fromJson(response.rawJson, DigitalCard::class.java)
        } catch (e: Exception) {
            SypiLog.logStackTrace(e)
            return null
        }
    }
}
