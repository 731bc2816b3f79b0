package com.melrifen.styliticsdata.datastore

import android.content.Context
import com.melrifen.styliticsdata.config.ConfigManager

/**
 * Deletes everything the SDK keeps in its shared preferences.
 */
internal class StoredDataManager {
    fun deleteAllData() {
        ConfigManager.context()?.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }
}
