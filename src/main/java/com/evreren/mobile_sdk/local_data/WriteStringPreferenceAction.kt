/*
 * Stores one string in the repository's DataStore under a key from fullKey of the type's prefix
 * and keyName, overwriting any earlier string stored under that key.
 */
package com.evreren.mobile_sdk.local_data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

internal class WriteStringPreferenceAction(
    private val repository: PreferencesRepository,
    private val keyType: PreferenceKey,
    private val keyName: String,
    private val value: String
) {
    suspend operator fun invoke() {
        val key = stringPreferencesKey(repository.fullKey(keyType.prefix(), keyName))

        repository.dataStore(repository.application).edit { prefs ->
            prefs[key] = value
        }
    }
}
