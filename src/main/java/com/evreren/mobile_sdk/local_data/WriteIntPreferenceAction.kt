/*
 * Stores one int in the repository's DataStore under a key from fullKey of the type's prefix and
 * keyName; edit suspends until the new value is persisted.
 */
package com.evreren.mobile_sdk.local_data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey

internal class WriteIntPreferenceAction(
    private val repository: PreferencesRepository,
    private val keyType: PreferenceKey,
    private val keyName: String,
    private val value: Int
) {
    suspend operator fun invoke() {
        val key = intPreferencesKey(repository.fullKey(keyType.prefix(), keyName))

        repository.dataStore(repository.application).edit { prefs ->
            prefs[key] = value
        }
    }
}
