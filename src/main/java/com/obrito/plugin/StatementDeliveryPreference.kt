package com.obrito.plugin

import android.annotation.SuppressLint

/**
 * Detail model and serialization key/resource id definitions for the different options the user has for receiving their statements.
 */
@SuppressLint("UseSparseArrays")
enum class StatementDeliveryPreference(val key: String, val resourceId: Int) {
    PAPER("PAPER", R.id.rbPaperStatements),
    ELECTRONIC_AND_PAPER("ELECTRONIC_AND_PAPER", R.id.rbPaperAndElectronicStatements),
    ELECTRONIC("ELECTRONIC", R.id.rbElectronicStatements);

    companion object {

        /**
         * Filled once by the companion init with every entry under its own key string. Lookups are
         * exact and case-sensitive.
         */
        val byKey = HashMap<String, StatementDeliveryPreference>()

        init {
            values().forEach { byKey[it.key] = it }
        }
        /**
         * Retrieves a [StatementDeliveryPreference] based on the matching string key associated with it
         * @param key The server API string identifier used to specify a [StatementDeliveryPreference]
         * @return The associated [StatementDeliveryPreference] or null if the key has no matching property
         */
        fun fromKey(key: String?): StatementDeliveryPreference? = byKey[key]

        /**
         * Retrieves a [StatementDeliveryPreference] based on the matching resource identifier id associated with it
         * @param id The R.id reference to this resource associated with a [StatementDeliveryPreference]
         * @return The associated [StatementDeliveryPreference] or null if the resourceId has no matching property
         */
        @JvmStatic
        fun fromResourceId(id: Int): StatementDeliveryPreference? = byKey.filterValues { it.resourceId == id }.values.firstOrNull()
    }
}
