/*
 * Removes, for one keyPrefix, the entry of every PreferenceKey constant from the repository's
 * DataStore. Each constant's ordinal selects a value type, which selects the typed key used for
 * removal. Keys are built as the write actions build them, with keyPrefix in the keyName place, so
 * a reset clears what those actions wrote under that name.
 */
package com.evreren.mobile_sdk.local_data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal class ResetAllPreferencesAction(
    private val repository: PreferencesRepository,
    private val keyPrefix: String
) {
    suspend operator fun invoke() {
        // Every key gets its own edit call, so an exception partway, including one from an ordinal
        // above 8, leaves earlier removals committed.
        PreferenceKey.values().forEach { keyType ->
            // Type each key's value is stored as
            val valueType = when (keyType.ordinal) {
                0 -> ValueType.BOOLEAN
                1, 2, 4, 5, 6, 7, 8 -> ValueType.STRING
                3 -> ValueType.INT
                else -> throw NoWhenBranchMatchedException()
            }
            when(valueType) {
                ValueType.STRING -> repository.dataStore(repository.application).edit { prefs ->
                    prefs.remove(stringPreferencesKey(repository.fullKey(keyType.prefix(), keyPrefix)))
                }
                ValueType.INT -> repository.dataStore(repository.application).edit { prefs ->
                    prefs.remove(intPreferencesKey(repository.fullKey(keyType.prefix(), keyPrefix)))
                }
                ValueType.BOOLEAN -> repository.dataStore(repository.application).edit { prefs ->
                    prefs.remove(booleanPreferencesKey(repository.fullKey(keyType.prefix(), keyPrefix)))
                }
            }
        }
    }
}
