package com.garnora.granifysdk.helpers

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@Suppress("SpellCheckingInspection")

object LocalDataStore {
    internal var appContext: Context? = null
    private val ioCoroutineScope = CoroutineScope(Dispatchers.IO)

    fun initialize(appContext: Context) {
        try {
            // Keeps the application context rather than the given one so no shorter-lived context
            // is held. Until this succeeds, appContext stays null, so every store, remove and
            // clear does nothing and every read returns null.
            this.appContext = appContext.applicationContext
        } catch (exception: Exception) {
            Logger.write("${LocalDataStore::class.java} Failed to acquire application context given context `$appContext, ${appContext::class.java.name}`", Level.INFO)
        }
    }

    /**
     * Stores an [Int] value at a given key in a local data store in a background coroutine. Retrieve that value asynchronously later with [retrieveInt].
     * @param key A string key that can be used to retrieve the Int value later.
     * @param value The [Int] value to store.
     * @return A [Job] reference for the task that will store the [Int] value.
     */
    fun storeInt(key: String, value: Int): Job {
        val key = intPreferencesKey(key)
        // The returned Job lets callers join before reading the value back, because the write runs
        // asynchronously.
        return ioCoroutineScope.launch {
            appContext?.getDataStore()?.edit { settings ->
                settings[key] = value
            }
        }
    }

    /**
     * Retrieves a [Int] value from a local data store in a background coroutine given a key. Use [storeInt] to store a value for later retrieval.
     * @param key A key that symbolizes a stored value in a local data store.
     * @return The [Int] value at [key], or `null` if there is no value.
     */
    suspend fun retrieveInt(key: String): Int? {
        val key = intPreferencesKey(key)
        return retrieve(key)
    }

    /**
     * Removes a stored [Int] value from a local data store in a background coroutine given a key. Remove a value that has been stored with [storeInt].
     * @param key A key whose [Int] value will be removed from a local data store..
     * @return A [Job] reference for the task that will remove the [Int] value from local storage.
     */
    fun removeInt(key: String): Job {
        val key = intPreferencesKey(key)
        return ioCoroutineScope.launch {
            appContext?.getDataStore()?.edit { settings ->
                settings.remove(key)
            }
        }
    }
    
    fun storeStringSet(key: Preferences.Key<Set<String>>, set: Set<String>): Job {
        return ioCoroutineScope.launch {
            appContext?.getDataStore()?.edit { settings ->
                settings[key] = set
            }
        }
    }

    private suspend inline fun <reified ValueT : Any> retrieve(preferencesKey: Preferences.Key<ValueT>): ValueT? {
        // Reads one snapshot with first() on the IO dispatcher. Returns null before initialize,
        // when the key is absent, or when another type was stored under the same name.
        return withContext(ioCoroutineScope.coroutineContext, block = {
            val dataStore = appContext?.getDataStore() ?: return@withContext null
            val preferences = dataStore.data.first().toPreferences()
            try {
                preferences[preferencesKey]
            } catch (exception: ClassCastException) {
                Logger.write(
                    "Failed to retrieve key \"${preferencesKey.name}\" from local data store;value at that key cannot be cast to specified type `${ValueT::class.java}`.",
                    Level.INFO
                )
                null
            }
        })
    }

    /**
     * Retrieves a [StringSet] value from a local data store in a background coroutine given a preferences key. Use [storeStringSet] to store a value for later retrieval.
     * @param key A key that symbolizes a stored value in a local data store.
     * @return The [StringSet] value at [key], or `null` if there is no value.
     */
    suspend fun retrieveStringSet(key: Preferences.Key<Set<String>>): Set<String>? {
        return retrieve(key)
    }

    /**
     * Removes every key in the store, including those written by storeInt and storeStringSet.
     */
    fun clear() =
        ioCoroutineScope.launch {
            appContext?.getDataStore()?.edit {
                it.clear()
            }
        }

    /**
     * Returns the whole store as read once at call time, or null before initialize.
     */
    suspend fun currentStateAsPreferences(): Preferences? {
        return withContext(ioCoroutineScope.coroutineContext) {
            val dataStore = appContext?.getDataStore() ?: return@withContext null

            dataStore.data.first().toPreferences()
        }
    }
}
