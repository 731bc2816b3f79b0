package com.obrito.plugin

import android.content.Context

/**
 * Stores the client and SYPI configuration data acquired at runtime.
 */
internal class InstanceConfig constructor(

    val clientId: Int,

    val clientName: String?,

    val clientKey: String?,

    val hostname: String?,

    val gcmSenderId: String?,

    val configHost: String?,

    val releaseId: String?) {




    /**
     * Checks that the required configuration parameters are provided.
     *
     * @return true if [clientId] is positive and [clientName] and [clientKey] are not null; false otherwise.
     */
    val isValid: Boolean
        get() {
            // Only these three fields decide validity; the others may be null. A missing clientId
            // loads as 0, so an empty store always yields an invalid config.
            return clientId > 0 && clientName != null && clientKey != null
        }

    companion object {

        /**
         * Loads the client information from storage.
         */
        @JvmStatic
        fun load(context: Context): InstanceConfig{
            // This file name must match the one in save, or loads and saves would use different
            // stores.
            val prefs = context.getSharedPreferences("app.sypi.instance", Context.MODE_PRIVATE)

            return InstanceConfig(
                clientId = prefs.getInt(KEY_CLIENT_ID, 0),
                clientName = prefs.getString(KEY_CLIENT_NAME, null),
                clientKey = prefs.getString(KEY_CLIENT_KEY, null),
                hostname = prefs.getString(KEY_HOSTNAME, null),
                gcmSenderId = prefs.getString(KEY_GCMSENDER_ID, null),
                configHost = prefs.getString(KEY_CONFIG_HOST, null),
                releaseId = prefs.getString(KEY_RELEASE_ID, null)
            )
        }
    }


    /**
     * Saves the client information to storage.
     */
    fun save(context: Context) {
        val prefs = context.getSharedPreferences("app.sypi.instance", Context.MODE_PRIVATE)
        val edit = prefs.edit()
        edit.putInt(KEY_CLIENT_ID, clientId)
        // putString with null removes the key, so a null field saved here loads back as null.
        edit.putString(KEY_CLIENT_NAME, clientName)
        edit.putString(KEY_CLIENT_KEY, clientKey)
        edit.putString(KEY_HOSTNAME, hostname)
        edit.putString(KEY_GCMSENDER_ID, gcmSenderId)
        edit.putString(KEY_CONFIG_HOST, configHost)
        edit.putString(KEY_RELEASE_ID, releaseId)

        // apply updates the in-memory preferences at once, so a later load in this process sees
        // the values. The disk write is asynchronous and reports no failure.
        edit.apply()
    }

}

/**
 * These key names are the persisted format; renaming one leaves previously stored values unread.
 */
private val KEY_CLIENT_ID = "clientId"
private val KEY_CLIENT_NAME = "clientName"
private val KEY_CLIENT_KEY = "clientKey"
private val KEY_HOSTNAME = "hostname"
private val KEY_GCMSENDER_ID = "gcmSenderId"
private val KEY_CONFIG_HOST = "configHost"
private val KEY_RELEASE_ID = "releaseId"
