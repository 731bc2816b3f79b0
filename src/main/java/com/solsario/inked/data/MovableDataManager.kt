package com.solsario.inked.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The name fixes the backing file; renaming it leaves stored preferences unread.
 */
val Context.movableDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "solsaRioDataStore"
)
