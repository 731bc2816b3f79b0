/*
 * Sends campaign log messages to Logger after turning a level name into a Level, and can drop
 * repeats. With sendOnce, a message already logged for the same offer and level is skipped. Sent
 * messages are kept in an in-memory map keyed by offer id, then level, until clearSavedMessages
 * empties it.
 */
package com.garnora.granifysdk.campaigns

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import java.util.Locale
import kotlinx.serialization.json.JsonElement

object CampaignLogger {
    private val sentOnceMessages = mutableMapOf<String, MutableMap<Level, MutableList<String>>>()

    fun write(offerId: String, message: String, levelString: String, sendOnce: Boolean = false, context: Map<String, JsonElement>? = null) {
        // The name is uppercased with Locale.ROOT, so "warn" matches WARN. An unknown name logs an
        // error and returns without logging the message.
        val level = try {
            Level.valueOf(levelString.uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
            val errorMessage = "Invalid log level string was provided. $levelString is not a valid log level."
            Logger.write(errorMessage, level = Level.ERROR)
            return
        }
        if (sendOnce) {
            if (sentOnceMessages[offerId]?.get(level)?.contains(message) == true) {
                return
            }
        }
        Logger.write(message, level, context = context)
        // The message is recorded only after it has been written.
        if (sendOnce) {
            registerSentOnce(offerId, message, level)
        }
    }

    private fun registerSentOnce(offerId: String, message: String, level: Level) {
        if (sentOnceMessages[offerId] == null) sentOnceMessages[offerId] = mutableMapOf()
        if (sentOnceMessages[offerId]?.get(level) == null) sentOnceMessages[offerId]?.set(level, mutableListOf())
        sentOnceMessages[offerId]?.get(level)?.add(message)
    }

    fun clearSavedMessages() {
        sentOnceMessages.clear()
    }
}
