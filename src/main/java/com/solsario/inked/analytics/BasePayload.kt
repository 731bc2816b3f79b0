/*
 * Builds the shared event map for track or custom events. It reads user and anonymous IDs from the
 * repository by blocking the calling thread on suspend calls.
 */
package com.solsario.inked.analytics

import com.solsario.inked.data.MovableRepository
import kotlinx.coroutines.runBlocking
import java.util.TimeZone

fun basePayload(repository: MovableRepository, isCustomEvent: Boolean): Map<String, Any> {
    val payload = mapOf<String, Any>(
        "type" to if (isCustomEvent) "custom" else "track",
        "user_id" to runBlocking { userId(repository) },
        "anonymous_id" to runBlocking { anonymousId(repository) },
        "timestamp" to timestamp(),
        "timezone" to timeZone(),
        "channel" to channel(),
    )

    // The user_id key is always present here, so only the blank check decides. A user ID of "" or
    // "  " marks that anonymous events exist.
    if (payload.containsKey("user_id")) {
        if (payload["user_id"].toString().isBlank()) {
            runBlocking { repository.saveHasAnonymousEvents(true) }
        }
    }

    return payload
}

/**
 * Epoch time in milliseconds.
 */
private fun timestamp() = System.currentTimeMillis()

private fun channel(): Map<String, Any> {
    return mapOf("app" to mapOf("name" to "sdk"))
}

/**
 * The ID of the device's default zone.
 */
private fun timeZone() = TimeZone.getDefault().id ?: ""

private suspend fun userId(repository: MovableRepository) = repository.userIdentifier()

private suspend fun anonymousId(repository: MovableRepository) = repository.anonymousMIU()
