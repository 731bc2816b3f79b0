/*
 * Captures one log entry as a snapshot and serializes it through LogRequestModelSerializer.
 * Version fields come from SDKConfiguration. Shopper, site and session fields are copied inside
 * state.runSynced during construction. Messages longer than 100 characters are shortened for name,
 * and the full text is moved into context under "message".
 */
package com.garnora.granifysdk.requests.matching.log

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.LogSource
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.serializers.LogRequestModelSerializer
import com.garnora.granifysdk.state.State
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject

@Serializable(with = LogRequestModelSerializer::class)
internal class LogRequestModel(val message: String, logLevel: Level, val stack: String, sdkConfig: SDKConfiguration, state: State, source: LogSource, var context: MutableMap<String, JsonElement>? = null) {
    val level = logLevel.name
    val version = sdkConfig.codeVersion
    val jsVersion = sdkConfig.protocolVersion
    val name: String
    /**
     * This must stay declared above the init block. Property initializers run in source order, so
     * moving it below would leave it at 0 when init reads it.
     */
    private val nameCharLimit = 100

    lateinit var contextData: LogTagData

    lateinit var siteId: SiteIdentifier
    lateinit var uuid: String
    var csid: SiteIdentifier? = null

    init {
        // For example, a 150-character message yields a 100-character name and a "message" context
        // entry holding all 150 characters. A message of exactly 100 characters is kept unchanged
        // with no context entry.
        this.name = if (message.length > nameCharLimit) {
            addMessageToContext(message)
            message.take(nameCharLimit)
        } else {
            message
        }

        // siteId, uuid and contextData are lateinit and are assigned only here. Reading them
        // before this block has run throws UninitializedPropertyAccessException.
        state.runSynced {
            this@LogRequestModel.uuid = it.shopper.uuid
            this@LogRequestModel.siteId = it.siteId
            this@LogRequestModel.csid = it.childSiteId
            // When there is no session, both the matching group and the session id fall back to 0.
            contextData = LogTagData(logLevel, it.session?.matchingGroup?.groupId ?: 0, it.session?.sessionId ?: 0, source)
        }
    }

    fun toJSONObject(): JSONObject {
        // The object is encoded to a string with RequestEncoder's format, which uses the class's
        // custom serializer. The string is then reparsed into the org.json type that the request
        // body needs.
        val jsonString = RequestEncoder().format.encodeToString(this)

        return JSONObject(jsonString)
    }

    private fun addMessageToContext(message: String) {
        if (context == null) {
            context = mutableMapOf()
        }

        // This creates the map if it is absent and overwrites any existing "message" key.
        context?.put("message", Json.encodeToJsonElement<String>(message))
    }

    companion object
}
