/*
 * Upserts campaigns in two passes: insertAllIgnore first, then updateAll for only those whose
 * result at the same index is -1.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

suspend fun CampaignDao.insertNewCampaigns(campaigns: Array<Campaign>) {
    insertAllIgnore(*campaigns)
        .mapIndexedNotNull { i, value ->
            // -1 indicates already existed
            if (value == -1L) campaigns[i] else null
        }
        .apply {
            if (isNotEmpty()) {
                updateAll(*toTypedArray())
            }
        }
}
