/*
 * Holds the tag data nested into each log entry, serialized with snake_case names for the group
 * and session fields.
 */
package com.garnora.granifysdk.requests.matching.log

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.LogSource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class LogTagData {
    private val tags: String
    @SerialName("matching_group") private val matchingGroup: Int
    @SerialName("session_id") private val sessionID: Long

    constructor(logLevel: Level, matchingGroup: Int, sessionID: Long, source: LogSource) {
        // joinToString uses ", " as the separator, so source tag T with level ERROR gives "T,
        // ERROR".
        this.tags = listOf(source.tag, logLevel.name).joinToString()
        this.matchingGroup = matchingGroup
        this.sessionID = sessionID
    }
}
