/*
 * Holds the SDK's configuration and Application in companion-level fields that
 * MelrifenData.configure fills, and serves every other setting from them. When no config is
 * stored, each getter falls back: a 60-second timeout, debug logs off, production hosts, an empty
 * client name and API key, and a null locale and profile id. isConfigured is what configure checks
 * to refuse a second setup.
 */
package com.melrifen.styliticsdata.config

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.melrifen.styliticsdata.datastore.StoredDataManager
import com.melrifen.styliticsdata.model.MelrifenConfig
import com.melrifen.styliticsdata.util.SharedPrefUtil
import com.melrifen.styliticsdata.util.toEncryptedValue

class ConfigManager {
    companion object {
        private var config: MelrifenConfig? = null
        private var application: Application? = null

        /**
         * No guard here: the reconfigure check lives in MelrifenData.configure, so a direct call
         * replaces both fields.
         */
        fun initializeConfig(config: MelrifenConfig, application: Application) {
            this.config = config
            this.application = application
        }

        val isConfigured: Boolean
            get() = config != null

        /**
         * Falls back to 60 when no config is set or its timeout is null.
         */
        fun timeoutInSecs(): Long = config?.timeout ?: 60

        fun context(): Context? {
            // Throws when configure has not run, so a missing Application surfaces as an
            // exception, not a null.
            application ?: throw RuntimeException("Application context is required, please initialise it using MelrifenData.configure(this) method.")
            return  application?.applicationContext
        }

        fun enableDebugLogs(): Boolean = config?.enableDebugLogs ?: false

        /**
         * A configured value maps through DataApisHost.host, so Staging gives the staging address
         * and Custom gives its own string. When there is no config or no value, the Production
         * host is used.
         */
        fun dataApisHost(): String = config?.dataApisHost?.let { DataApisHost.host(it) } ?: DataApisHost.host(DataApisHost.Production)

        fun trackingApisHost(): String = config?.trackingApisHost?.let { TrackingApisHost.host(it) } ?: TrackingApisHost.host(TrackingApisHost.Production)

        fun deviceMetricsHost(): String = "device-metrics.example"

        fun clientName(): String = config?.clientName ?: ""

        fun apiKey(): String = config?.apiKey ?: ""

        /**
         * The base URL that the app's manifest meta-data named after the host gives it (such as a
         * stand-in on this machine), or null when the manifest names none.
         */
        fun hostSetting(host: String): String? = application?.run {
            // Reads this app's own manifest meta-data by its package name, using the passed host
            // string as the key.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.getString(host)
        }

        fun locale(): String? = config?.locale

        /**
         * The profile id is only ever handed out in its toEncryptedValue form.
         */
        fun customerProfileId(): String? =  config?.customerProfileId?.let {  it.toEncryptedValue() }

        fun handleIfDifferentClient() {
            val  storedClient = SharedPrefUtil.getClientName("client");
            // When the names differ, every stored record is deleted before the new name is saved,
            // so one client's data does not carry over to the next.
            if (storedClient != clientName()) {
                StoredDataManager().deleteAllData()
                SharedPrefUtil.saveClientName("client", clientName())
            }
        }
    }
}
