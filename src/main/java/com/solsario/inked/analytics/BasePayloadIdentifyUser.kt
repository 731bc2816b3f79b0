/*
 * Builds the identify event map. It has the same IDs, millisecond timestamp and channel as the
 * track payload, but no timezone, and it never marks anonymous events.
 */
package com.solsario.inked.analytics

import com.solsario.inked.data.MovableRepository
import kotlinx.coroutines.runBlocking

fun basePayloadIdentifyUser(repository: MovableRepository): Map<String, Any> {
    // Each runBlocking call holds the calling thread until the repository returns.
    val payload = mapOf<String, Any>(
        "type" to "identify",
        "user_id" to runBlocking { userId(repository) },
        "anonymous_id" to runBlocking { anonymousId(repository) },
        "timestamp" to timestamp(),
        "channel" to channel(),
    )

    return payload
}

private fun timestamp() = System.currentTimeMillis()

private fun channel(): Map<String, Any> {
    return mapOf("app" to mapOf("name" to "sdk"))
}

private suspend fun userId(repository: MovableRepository) = repository.userIdentifier()

private suspend fun anonymousId(repository: MovableRepository) = repository.anonymousMIU()
