/*
 * Contract for a log destination that filters by a threshold and takes a formatted entry with
 * optional JSON context.
 */
package com.garnora.granifysdk.logging

import kotlinx.serialization.json.JsonElement

interface LogEndPoint : Thresholdable {
    fun write(message: String,
              logLevel: Level,
              function: String,
              line: Int,
              source: LogSource,
              context: Map<String, JsonElement>? = null)
}
