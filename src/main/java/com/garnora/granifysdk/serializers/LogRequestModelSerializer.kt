/*
 * Writes a LogRequestModel by copying its fields into a private surrogate whose generated
 * serializer carries the wire names, so the JSON uses keys such as context_data, site_id,
 * js_version and UUID. The site_id and csid fields go through SiteIdentifierSerializer. Reading
 * back falls to the throwing SerializerOnly default.
 */
package com.garnora.granifysdk.serializers

import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.requests.matching.log.LogRequestModel
import com.garnora.granifysdk.requests.matching.log.LogTagData
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement

internal class LogRequestModelSerializer : SerializerOnly<LogRequestModel> {

    // Mirror of LogRequestModel that fixes the wire field names
    @Serializable
    private data class LogRequestModelSurrogate(
        @SerialName("context_data")
        val contextData: LogTagData,
        val level: String,
        val name: String,
        val message: String,
        @SerialName("site_id")
        @Serializable(with = SiteIdentifierSerializer::class)
        val siteId: SiteIdentifier,
        @Serializable(with = SiteIdentifierSerializer::class)
        val csid: SiteIdentifier? = null,
        val stack: String,
        val version: String,
        @SerialName("js_version")
        val jsVersion: Int,
        val context: Map<String, JsonElement>?,
        @SerialName("UUID")
        var uuid: String,
    )

    /**
     * The descriptor is taken from the surrogate rather than built by hand, so it always matches
     * the shape that serialize emits.
     */
    override val descriptor: SerialDescriptor = LogRequestModelSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: LogRequestModel) {
        // Each field is copied one to one, so a field added to LogRequestModel is not written
        // until it is also added here and to the surrogate.
        val transform = LogRequestModelSurrogate(
            contextData = value.contextData,
            level = value.level,
            name = value.name,
            message = value.message,
            siteId = value.siteId,
            csid = value.csid,
            stack = value.stack,
            version = value.version,
            jsVersion = value.jsVersion,
            context = value.context,
            uuid = value.uuid,
        )

        encoder.encodeSerializableValue(LogRequestModelSurrogate.serializer(), transform)
    }
}
