/*
 * Stores one boolean in the repository's DataStore under a key built by fullKey from the key
 * type's prefix and keyName; invoke overwrites any earlier value there.
 */
package com.evreren.mobile_sdk.local_data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

internal class WriteBooleanPreferenceAction(
    private val repository: PreferencesRepository,
    private val keyType: PreferenceKey,
    private val keyName: String,
    private val value: Boolean
) {
    suspend operator fun invoke() {
        val key = booleanPreferencesKey(repository.fullKey(keyType.prefix(), keyName))

        repository.dataStore(repository.application).edit { prefs ->
            prefs[key] = value
        }
    }
}
