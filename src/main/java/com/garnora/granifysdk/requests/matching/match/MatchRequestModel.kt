/*
 * Builds the JSON body of a match request from SDK configuration and shared state. The companion
 * create reads shopper, session and page data inside one synced block, and the constructor derives
 * the versions and visit duration. Callers then fill the nullable fields directly or through
 * addMatchingGroup and withSiteStateData. buildRequest comes last: it applies the mutator to this
 * model, then encodes it with the custom serializer into a JSONObject.
 */
package com.garnora.granifysdk.requests.matching.match

import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.featureTracking.TouchStatistics
import com.garnora.granifysdk.models.Cart
import com.garnora.granifysdk.models.MatchingGroup
import com.garnora.granifysdk.models.ShopperId
import com.garnora.granifysdk.models.SiteIdentifier
import com.garnora.granifysdk.models.SiteStateData
import com.garnora.granifysdk.models.WishList
import com.garnora.granifysdk.mutators.ModelMutator
import com.garnora.granifysdk.requests.RequestEncoder
import com.garnora.granifysdk.requests.matching.match.serializers.MatchRequestModelSerializer
import com.garnora.granifysdk.state.State
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer
import org.json.JSONObject
import java.util.Date

@Serializable(with = MatchRequestModelSerializer::class)
internal class MatchRequestModel private constructor(
    val sdkConfig: SDKConfiguration,
    var startTime: Date, var currentTime: Date, val uuid: String, forceMatchCampaign: String? = null,
    val siteId: SiteIdentifier, var childSiteId: SiteIdentifier?
) {
    // Page Info
    val protocolVersion: Int = sdkConfig.protocolVersion
    val codeVersion: String = sdkConfig.codeVersion
    var newSessionAck: Boolean? = null
    var sessionId: Long? = null
    var resetSession: Boolean? = null
    var siteStateData: SiteStateData? = null
    var forceMatchCampaign: String? = forceMatchCampaign
    var pageType: String? = null
    var entryPage: String? = null
    var entryPageType: String? = null
    var path: String? = null

    // Actions Info
    var cartContents: Cart? = null
    var wishList: WishList? = null
    var mouseStatistics: TouchStatistics? = null

    // ScrollInfo
    var scrollDistance: Int? = null
    var scrollTop: Int? = null
    var scrollDepth: Double? = null

    // Match Info
    var matchingGroup: MatchingGroup? = null
    /**
     * Computed once at construction, so later changes to startTime or currentTime do not update
     * it.
     */
    var visitDuration: Double? = calculateVisitDuration(currentTime, startTime)
    var siteShopperId: ShopperId? = null

    /**
     * Nothing happens unless a groupAssignmentProvider is configured. With a provider, an existing
     * session group wins and the provider only supplies a group when none is passed in.
     */
    fun addMatchingGroup(sessionMatchingGroup: MatchingGroup?) {
        val groupAssignmentProvider = sdkConfig.groupAssignmentProvider
        groupAssignmentProvider?.let {
            matchingGroup = sessionMatchingGroup ?: it()
        }
    }

    // Seconds between page start and now; a zero duration is sent as absent
    private fun calculateVisitDuration(currentTime: Date, startTime: Date): Double? {
        // The millisecond difference is divided by 1000.0, so start 10:00:00.000 and now
        // 10:00:02.500 give 2.5.
        val duration = (currentTime.time - startTime.time) / 1000.0
        if (duration == 0.0) return null
        return duration
    }

    /**
     * Creates an empty SiteStateData on first use so the lambda always edits a non-null instance
     * in place.
     */
    fun withSiteStateData(lambda: (SiteStateData) -> Unit) {
        if (siteStateData == null) siteStateData = SiteStateData()
        siteStateData?.let {
            lambda(it)
        }
    }

    fun toJSONObject(): JSONObject {
        val format = RequestEncoder().format
        // Looking the serializer up through the format's module picks up the class-level
        // MatchRequestModelSerializer.
        val serializer = format.serializersModule.serializer<MatchRequestModel>()
        return JSONObject(format.encodeToString(serializer, this))
    }

    private fun applyMutations(requestMutator: ModelMutator<MatchRequestModel>) {
        requestMutator.invokeAllMutations(this)
    }

    fun buildRequest(
        requestMutator: ModelMutator<MatchRequestModel>,
    ): JSONObject {
        // Mutations run before encoding so their changes appear in the JSON, and each call to
        // buildRequest applies them again.
        applyMutations(requestMutator)
        return toJSONObject()
    }


    companion object {
        fun create(
            sdkConfig: SDKConfiguration,
            state: State,
        ): MatchRequestModel {
            var failureMessage = "missing required values"
            var startTime: Date? = null
            var currentTime: Date = Date()
            var matchReq: MatchRequestModel? = null

            // Shopper, session and page are all read under one runSynced call, and the results
            // leave the block through the captured vars.
            state.runSynced { accessor ->
                val uuid = accessor.shopper.uuid
                val forceMatchCampaign = accessor.session?.forceMatchCampaign

                accessor.page?.let {
                    startTime = it.startTime
                    currentTime = Date()
                } ?: run {
                    // Without page info startTime stays null, so no model is built and create
                    // throws with this message.
                    failureMessage = "Page Info not present"
                }

                val requestStartTime = startTime
                                if (requestStartTime != null) {
                    matchReq = MatchRequestModel(sdkConfig, requestStartTime, currentTime, uuid, forceMatchCampaign, accessor.siteId, accessor.childSiteId)
                                }
            }

            return matchReq ?: throw IllegalStateException("Unable to create Match Request, $failureMessage")
        }
    }
}
