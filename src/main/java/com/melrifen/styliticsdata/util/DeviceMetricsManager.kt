/*
 * Builds a nested map describing the device, the SDK settings and the session, and hands it to
 * Repository.deviceMetrics on an IO coroutine. sendDeviceMetrics is the entry point:
 * deviceMetricsDetails combines deviceDetails (DeviceUtility's Build fields plus package name and
 * system string) with sdkParams (values read from ConfigManager). The response is then ignored. On
 * first access the object registers itself with DeviceMetricsObservable.
 */
package com.melrifen.styliticsdata.util

import android.os.Build
import com.melrifen.styliticsdata.config.ConfigManager
import com.melrifen.styliticsdata.network.NetworkResponse
import com.melrifen.styliticsdata.repository.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class caters for device manager metrics related call.
 * [DeviceMetricsManager] sets itself as observer in [DeviceMetricsObservable] and sends device metrics through the data api.
 */
internal object DeviceMetricsManager: DeviceMetricsObserver {

    /**
     * A Kotlin object is initialised on first access, so this registration happens when the object
     * is first used, for example on the first sendDeviceMetrics call.
     */
    init {
        DeviceMetricsObservable.setObserver(this)
    }

    private fun deviceMetricsDetails(sdkType: SDK): Map<String, Any?> {
        val data = mutableMapOf<String, Any?>()

        data["account_name"] = ConfigManager.clientName()
        data["device_details"] = deviceDetails()
        data["sdk_parameters"] = sdkParams()
        data["sdk_type"] = sdkType.value
        data["sdk_version"] = "1.7.2"
        data["session_id"] = TrackingDataHandler.getUUID()

        return data
    }

    private fun deviceDetails(): Map<String, Any?> {
        // The copy is mutable so keys can be added; keys set below replace any equal keys from
        // DeviceUtility.
        val data = DeviceUtility.deviceDetails().toMutableMap()
        data["device"] = Build.DEVICE

        // Stays in the map as null when ConfigManager has no context.
        data["bundle_identifier"] = ConfigManager.context()?.packageName

        // Gives a string such as "Android 13".
        data["system"] = "Android " + Build.VERSION.RELEASE

        return data
    }

    private fun sdkParams(): Map<String, Any?> {
        val data = mutableMapOf<String, Any?>()

        data["client_name"] = ConfigManager.clientName()
        data["timeout"] = ConfigManager.timeoutInSecs()
        data["enable_debug_logs"] = ConfigManager.enableDebugLogs()
        data["data_apis_host"] = ConfigManager.dataApisHost()
        data["tracking_apis_host"] = ConfigManager.trackingApisHost()
        data["locale"] = ConfigManager.locale()
        data["customer_profile_id"] = ConfigManager.customerProfileId()

        // Wraps the settings under one key, so the payload's sdk_parameters is shaped as
        // {"data_sdk_parameters": {...}}.
        return mapOf("data_sdk_parameters" to data)
    }

    fun sendDeviceMetrics() {
        // A fresh scope is made on each call and tied to no lifecycle, so the caller returns at
        // once.
        CoroutineScope(Dispatchers.IO).launch {
            // Don't look at the response as of now as this is fire and forget model.
            deviceMetrics(deviceMetricsDetails(SDK.DATA)) {}
        }
    }

    private suspend fun deviceMetrics(
        deviceMetricsDetails: Map<String, Any?>,
        response: (NetworkResponse<Unit>) -> Unit
    ) {
        // The generic cast is not checked at runtime, so the map is passed as built, null values
        // included.
        Repository.deviceMetrics(deviceMetricsDetails as Map<String, Any>) { response(it) }
    }
}
