/*
 * Hands out random UUID strings, remembering every one issued in an in-memory list so none repeats
 * within the process.
 */
package com.melrifen.styliticsdata.util

import java.util.ArrayList
import java.util.UUID

object RequestIdGenerator {
    private val requestIds = ArrayList<String>()

    fun getRequestId(): String {
        var requestId: String
        do {
            requestId = UUID.randomUUID().toString()
        } while (requestIds.contains(requestId))
        requestIds.add(requestId)
        return requestId
    }
}
