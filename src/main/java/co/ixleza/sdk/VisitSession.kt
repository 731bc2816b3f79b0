/*
 * A visit with its previous id and last update time, plus a check for whether a given number of
 * seconds has passed since that update.
 */
package co.ixleza.sdk

import java.util.Date
import java.util.concurrent.TimeUnit

internal data class VisitSession(
    val visitId: VisitId,
    val lastVisitId: VisitId?,
    var updatedAt: Date
) {
    fun isExpired(seconds: Long): Boolean {
        // With updatedAt at 1,000,000 ms and seconds = 60, the session expires once the current
        // time passes 1,060,000 ms; exactly equal is not yet expired.
        val isNew = updatedAt.time + TimeUnit.SECONDS.toMillis(seconds) < Date().time
        return isNew
    }
}
