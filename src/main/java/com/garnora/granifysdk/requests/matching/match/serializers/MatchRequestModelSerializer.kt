/*
 * Converts a MatchRequestModel into the compact wire form of a match request, using a private
 * surrogate whose properties carry short serial names. The serializer reports the surrogate's
 * descriptor and, in serialize, copies the model into a surrogate before handing it to the
 * surrogate's generated serializer. Most fields are copied unchanged. The matching group is
 * reduced to its groupId. Site state and touch statistics are first encoded to text with the
 * request encoder's format, then sent as plain string fields.
 */
package com.garnora.granifysdk.requests.matching.match.serializers

import com.garnora.granifysdk.featureTracking.TouchStatistics
import com.garnora.granifysdk.models.Cart
import com.garnora.granifysdk.models.ShopperId
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.models.SiteStateData
import com.garnora.granifysdk.models.WishList
import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.requests.matching.match.MatchRequestModel
import com.garnora.granifysdk.serializers.DateSerializer
import com.garnora.granifysdk.serializers.DoubleToOneDecimalSerializer
import com.garnora.granifysdk.serializers.SerializerOnly
import com.garnora.granifysdk.serializers.ShopperIdSerializer
import com.garnora.granifysdk.serializers.SiteIdentifierSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encodeToString
import kotlinx.serialization.encoding.Encoder

/**
 * Uses the surrogate rather than annotating the model itself, so the wire names and per-field
 * serializers live here and the model stays free of them.
 */
internal class MatchRequestModelSerializer : SerializerOnly<MatchRequestModel> {
    /**
     * Each serial name is the key written to the request, so renaming one changes the payload the
     * receiver reads. The nullable fields default to null, and serialize always passes every one
     * of them explicitly.
     */
    @Serializable
    private data class MatchRequestModelSurrogate(
        @SerialName("ct")
        @Serializable(with = DateSerializer::class)
        val currentTime: Date,
        @SerialName("st")
        @Serializable(with = DateSerializer::class)
        val startTime: Date,
        @SerialName("sid")
        @Serializable(with = SiteIdentifierSerializer::class)
        val siteId: SiteIdentifier,
        @SerialName("csid")
        @Serializable(with = SiteIdentifierSerializer::class)
        val childSiteId: SiteIdentifier? = null,
        @SerialName("id")
        val uuid: String,
        @SerialName("x")
        val protocolVersion: Int,
        @SerialName("cv")
        val codeVersion: String,
        @SerialName("nsk")
        val newSessionAck: Boolean? = null,
        @SerialName("s")
        val sessionId: Long? = null,
        @SerialName("cc")
        val cartContents: Cart? = null,
        @SerialName("ssd")
        val siteStateData: String? = null,
        @SerialName("mg")
        val matchingGroup: Int? = null,
        @SerialName("reset_session")
        val resetSession: Boolean? = null,
        @SerialName("wl")
        val wishList: WishList? = null,
        @SerialName("force_matching")
        val forceMatchCampaign: String? = null,
        @SerialName("pt")
        val pageType: String? = null,
        @SerialName("p")
        val path: String? = null,
        @SerialName("ep")
        val entryPage: String? = null,
        @SerialName("et")
        val entryPageType: String? = null,
        @SerialName("ms")
        var mouseStatistics: String? = null,
        @SerialName("sd")
        var scrollDistance: Int? = null,
        @SerialName("sc")
        var scrollTop: Int? = null,
        @SerialName("sh")
        @Serializable(with = DoubleToOneDecimalSerializer::class)
        var scrollDepth: Double? = null,
        @SerialName("vd")
        @Serializable(with = DoubleToOneDecimalSerializer::class)
        var visitDuration: Double? = null,
        @SerialName("ssi")
        @Serializable(with = ShopperIdSerializer::class)
        var siteShopperId: ShopperId? = null,
    )

    /**
     * The descriptor must describe exactly what serialize writes, which is the surrogate and not
     * the model; a mismatch would mislead any format that reads the descriptor.
     */
    override val descriptor: SerialDescriptor = MatchRequestModelSurrogate.serializer().descriptor

    override fun serialize(
        encoder: Encoder,
        value: MatchRequestModel,
    ) {
        // A null source value stays null in the surrogate, and the let blocks below only run for
        // non-null values, so absent data never reaches the nested encoding.
        val surrogate =
            MatchRequestModelSurrogate(
                currentTime = value.currentTime,
                startTime = value.startTime,
                siteId = value.siteId,
                childSiteId = value.childSiteId,
                uuid = value.uuid,
                protocolVersion = value.protocolVersion,
                codeVersion = value.codeVersion,
                newSessionAck = value.newSessionAck,
                sessionId = value.sessionId,
                cartContents = value.cartContents,
                siteStateData = value.siteStateData?.let {
                    // Site state is flattened into a string with its own serializer. The request
                    // therefore carries it as one quoted text value rather than as a nested
                    // object.
                    RequestEncoder().format.encodeToString<SiteStateData>(it)
                },
                matchingGroup = value.matchingGroup?.groupId,
                resetSession = value.resetSession,
                wishList = value.wishList,
                forceMatchCampaign = value.forceMatchCampaign,
                pageType = value.pageType,
                path = value.path,
                entryPage = value.entryPage,
                entryPageType = value.entryPageType,
                mouseStatistics = value.mouseStatistics?.let {
                    // The model's mouseStatistics holds TouchStatistics, and it is stringified the
                    // same way as site state before going into the ms field.
                    RequestEncoder().format.encodeToString<TouchStatistics>(it)
                },
                scrollDistance = value.scrollDistance,
                scrollTop = value.scrollTop,
                scrollDepth = value.scrollDepth,
                visitDuration = value.visitDuration,
                siteShopperId = value.siteShopperId,
            )

        // Delegates field ordering, the date, double and id serializers, and the short key names
        // to the generated surrogate serializer.
        encoder.encodeSerializableValue(MatchRequestModelSurrogate.serializer(), surrogate)
    }
}
