/*
 * Adapts a Preferences collector to emit the string stored under key, substituting an empty string
 * when absent, so downstream never receives null.
 */
package com.evreren.mobile_sdk.local_data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

internal class StringPreferenceFlow(
    private val collector: FlowCollector<String?>,
    private val key: String
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[stringPreferencesKey(key)] ?: "")
    }
}
