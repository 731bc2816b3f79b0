/*
 * Stores the notify sync time and last request time in private preferences and decides from them,
 * against a supplied Clock, whether a request or sync is due.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.content.Context
import androidx.annotation.Keep
import com.radiusnetworks.flybuy.sdk.util.isToday
import java.time.Clock
import java.time.Instant

/**
 * Returns 0 when no sync time was ever stored.
 */
@Keep
fun Context.getLastNotifySyncTime(): Long {
    return getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
            .getLong("FLYBUY_NOTIFY_SYNC_TIME", 0L)
}

internal fun Context.setLastNotifySyncTime(time: Long) {
    getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
            .edit()
            .putLong("FLYBUY_NOTIFY_SYNC_TIME", time)
            .apply()
}

internal fun Context.setLastRequestTime(time: Long) {
    getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
            .edit()
            .putLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", time)
            .apply()
}

/**
 * Both must hold: more than the stored minimum interval, in seconds, has elapsed, and the last
 * request is not today. For example, with 3600, a request two hours ago but earlier today is
 * refused.
 */
internal fun Context.isRequestAllowed(clock: Clock): Boolean {
    val lastRequestTime = getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
        .getLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", 0L)
        .let { Instant.ofEpochMilli(it) }
    val now = Instant.now(clock)
    val minInterval = getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
        .getLong("FLYBUY_NOTIFY_MIN_REQUEST_INTERVAL_SECONDS", 0L)

    return (now.toEpochMilli() - lastRequestTime.toEpochMilli() > minInterval * 1000) && !isToday(lastRequestTime, clock)
}

internal fun Context.needsNotifySync(clock: Clock): Boolean {
    val lastRequestTime = getLastNotifySyncTime()
            .let { Instant.ofEpochMilli(it) }
    val now = Instant.now(clock)
    // A sync stamped in the future or earlier today is not yet due.
    return now.toEpochMilli() > lastRequestTime.toEpochMilli() && !isToday(lastRequestTime, clock)
}
