/*
 * Wraps one private SharedPreferences file, opened lazily from ConfigManager's context. It stores
 * plain strings, a Gson-serialized request map, crash logs, URLs and client names. Every accessor
 * goes through the nullable sharedData, so calls become no-ops or return null or defaults when
 * preferences are unavailable.
 */
package com.melrifen.styliticsdata.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melrifen.styliticsdata.config.ConfigManager

internal object SharedPrefUtil {
    /**
     * Resolved once on first use after configure. Before configure ConfigManager.context() throws,
     * and the next use tries again.
     */
    private val sharedData by lazy {
        // If context() returns null rather than throwing, that null is cached by lazy, and every
        // later read returns its default while every write does nothing.
        ConfigManager.context()?.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE)
    }
    private val gson = Gson()

    fun saveToPrefs(key: String, value: String) {
        sharedData?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    fun getFromPrefs(key: String): String? {
        // Returns an empty string for an absent key, and null only when preferences are
        // unavailable; getUrl and getCrashLog return null instead.
        return sharedData?.getString(key, "")
    }

    fun getBooleanFromPrefs(key: String): Boolean {
        return sharedData?.getBoolean(key, false) ?: false
    }

    fun saveRequestInfo(key: String, requestInfo: Map<String, Any>) {
        sharedData?.edit()?.apply {
            putString(key, gson.toJson(requestInfo))
            apply()
        }
    }

    /**
     * Gson returns null for a null JSON string, so an absent key gives null; numeric values come
     * back as Double because the value type is Any.
     */
    fun getRequestInfo(key: String): MutableMap<String, Any>? {
        return gson.fromJson(
            sharedData?.getString(key, null),
            object : TypeToken<Map<String, Any>>() {}.type
        )
    }

    fun saveCrashLog(key: String, crashLog: String) {
        sharedData?.edit()?.apply {
            putString(key, crashLog)
            // commit writes synchronously, unlike the other writers' apply, so the log is stored
            // before this call returns.
            commit()
        }
    }

    fun getCrashLog(key: String): String? {
        return sharedData?.getString(key, null)
    }

    fun saveUrl(key: String, url: String) {
        sharedData?.edit()?.apply {
            putString(key, url)
            apply()
        }
    }

    fun getUrl(key: String): String? {
        return sharedData?.getString(key, null)
    }

    fun removeKeyValuePair(keys: List<String>) {
        // Opens and applies a separate editor per key.
        keys.map { sharedData?.edit()?.apply { remove(it) }?.apply() }
    }

    fun clearCrashLogger() {
        removeKeyValuePair(
            listOf(
                "crash_log",
                "request_info",
                "request_url"
            ),
        )
    }

    fun saveClientName(key: String, clientName: String) {
        sharedData?.edit()?.apply {
            putString(key, clientName)
            apply()
        }
    }

    /**
     * Like getFromPrefs, gives an empty string for an absent key.
     */
    fun getClientName(key: String): String? = sharedData?.getString(key, "")
}
