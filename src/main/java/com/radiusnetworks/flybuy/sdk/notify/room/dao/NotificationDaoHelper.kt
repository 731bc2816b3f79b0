/*
 * Upserts notifications: all are inserted with insertAllIgnore, and those whose returned value at
 * the matching index is -1 are then passed to updateAll.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification

suspend fun NotificationDao.insertNewNotifications(notifications: Array<Notification>) {
    insertAllIgnore(*notifications)
        .mapIndexedNotNull { i, value ->
            // -1 indicates already existed
            if (value == -1L) notifications[i] else null
        }
        .apply {
            if (isNotEmpty()) {
                updateAll(*toTypedArray())
            }
        }
}
