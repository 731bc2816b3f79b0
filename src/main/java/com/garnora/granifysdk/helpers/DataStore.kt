package com.garnora.granifysdk.helpers

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.granifyDataStore: DataStore<Preferences> by preferencesDataStore(name = "granify")

/**
 * The SDK's one preferences store of the application.
 */
internal fun Context.getDataStore(): DataStore<Preferences> = applicationContext.granifyDataStore
