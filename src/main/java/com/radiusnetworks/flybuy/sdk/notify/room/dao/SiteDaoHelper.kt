/*
 * Upserts sites by inserting all with insertAllIgnore, then re-saving through updateAll only the
 * sites whose result at the same index was -1.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

suspend fun SiteDao.insertNewSites(sites: Array<Site>) {
    insertAllIgnore(*sites)
        .mapIndexedNotNull { i, value ->
            // -1 indicates already existed
            if (value == -1L) sites[i] else null
        }
        .apply {
            if (isNotEmpty()) {
                updateAll(*toTypedArray())
            }
        }
}
