/*
 * Backs DatastoreRepository with one Preferences DataStore named solsaRioDataStore. Each write is
 * a single edit transaction on one typed key. Each read maps the store's data flow to one key's
 * value and substitutes a default when the key is missing: empty string, -1, empty set or false.
 * Callers that need only the current value take first() of the flow.
 */
package com.solsario.inked.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate gives one DataStore per Context for this name, so every
 * MovableDataManager reads and writes the same file.
 */
val Context.movableDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "solsaRioDataStore"
)

/**
 * Using Preference Datastore api for storing data as flow
 *
 * Implementation of [DatastoreRepository]
 *
 * Read flows fall back to a default value on I/O errors and swallow other errors.
 */
class MovableDataManager(private val context: Context): DatastoreRepository {

    override suspend fun writeString(key: String, value: String) {
        context.movableDataStore.edit {
            it[stringPreferencesKey(key)] = value
        }
    }

    override suspend fun writeLong(key: String, value: Long) {
        context.movableDataStore.edit {
            it[longPreferencesKey(key)] = value
        }
    }

    override suspend fun writeList(key: String, value: Set<String>) {
        context.movableDataStore.edit {
            it[stringSetPreferencesKey(key)] = value
        }
    }

    override suspend fun writeBool(key: String, value: Boolean) {
        context.movableDataStore.edit {
            it[booleanPreferencesKey(key)] = value
        }
    }

    // Removal runs in one edit transaction. A later readList for the key then yields the empty-set
    // default.
    override suspend fun deletePreference(key: String) {
        context.movableDataStore.edit {
            it.remove(stringSetPreferencesKey(key))
        }
    }

    // The data flow emits again whenever the store changes. Because a missing key maps to "", an
    // unset key and a stored empty string read the same.
    override suspend fun readString(key: String): Flow<String> {
        return context.movableDataStore.data.map {
            it[stringPreferencesKey(key)] ?: ""
        }.catch { e ->
            if (e is IOException) {
                emit("")
            }
        }
    }

    override suspend fun readLong(key: String): Flow<Long> {
        return context.movableDataStore.data.map {
            it[longPreferencesKey(key)] ?: -1L
        }.catch { e ->
            if (e is IOException) {
                // The literal -1 is widened to Long. It matches the missing-key default, so a
                // stored -1 and an absent key cannot be told apart.
                emit(-1)
            }
        }
    }

    override suspend fun readList(key: String): Flow<Set<String>> {
        return context.movableDataStore.data.map {
            it[stringSetPreferencesKey(key)] ?: emptySet<String>()
        }.catch { e ->
            if (e is IOException) {
                emit(setOf())
            }
        }
    }


    override suspend fun readBool(key: String): Flow<Boolean> {
        return context.movableDataStore.data.map {
            // Because unset flags read as false, keys are named so that false is the wanted
            // default, as with APP_INSTALL_OFF in MovableRepository.
            it[booleanPreferencesKey(key)] ?: false
        }.catch { e ->
            if (e is IOException) {
                emit(false)
            }
        }
    }

}
