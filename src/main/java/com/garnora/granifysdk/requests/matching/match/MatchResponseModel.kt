/*
 * Turns a match response JSON object into a MatchResponseModel. toModel reads each short key,
 * hands nested objects to the campaign and shown-not-shown deserializers, and maps the matching
 * group id onto the MatchingGroup enum. Missing or null keys give null. There are two exceptions:
 * ct must be present as a long, and nss defaults to false. Parsing sns also increments a shown or
 * not-shown counter, so each toModel call that finds sns records one metric.
 */
package com.garnora.granifysdk.requests.matching.match

import com.garnora.granifysdk.metrics.Counter
import com.garnora.granifysdk.models.MatchingGroup
import com.garnora.granifysdk.models.ShownNotShown
import com.garnora.granifysdk.models.campaign.Campaign
import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject
import java.util.Date

data class MatchResponseModel (
    val currentTime: Date,
    val matchingGroup: MatchingGroup? = null,
    val trafficType: String? = null,
    val newSessionStart: Boolean = false,
    val visibility: HashMap<String, Boolean>? = null,
    val campaign: Campaign? = null,
    val multiMatchCampaign: Campaign? = null,
    val resetSessionId: Long? = null,
    val sessionId: Long? = null,
    val sns: ShownNotShown? = null,
    val campaignRestrictionFailure: String? = null
) {
    class MatchResponseDeserializer : Deserializer<MatchResponseModel> {

        private fun getMatchingGroup(json: JSONObject): MatchingGroup? {
            // An absent key, a JSON null or a non-Int value becomes a null id. find then returns
            // the first enum entry whose groupId equals that id, or null when none does.
            val id = if (json.isNull("mg")) null else json.get("mg") as? Int

            return MatchingGroup.values().find { it.groupId == id }
        }

        private fun getVisibility(json: JSONObject): HashMap<String, Boolean>? {
            // Only an object under d is parsed; any other type yields null rather than throwing.
            val dJson = if (json.isNull("d")) null else json.get("d") as? JSONObject
            return if (dJson != null) parseVisibility(json = dJson) else null
        }

        override fun toModel(json: JSONObject): MatchResponseModel {
            val date = MatchResponseModel(
                currentTime = Date(json.getLong("ct")),
                matchingGroup = getMatchingGroup(json = json),
                trafficType = if (json.isNull("tt")) null else json.get("tt") as? String,
                newSessionStart = getNewSessionStart(json = json),
                visibility = getVisibility(json = json),
                campaign = getCampaign(json),
                multiMatchCampaign = getMMCampaign(json),
                resetSessionId = if (json.isNull("s")) null else (json.get("s") as? Number)?.toLong(),
                sessionId = if (json.isNull("ss")) null else (json.get("ss") as? Number)?.toLong(),
                sns = getsns(json = json),
                campaignRestrictionFailure = if (json.isNull("crf")) null else json.get("crf") as? String
            )

            return date
        }

        private fun parseVisibility(json: JSONObject): HashMap<String, Boolean> {
            val visibility = json.keys().asSequence().associateWith {
                // Each value must be a Boolean; a string or number under d makes this cast throw,
                // failing the whole toModel call.
                json.get(it) as Boolean
            }

            return HashMap(visibility)
        }

        private fun countSnsMetric(snsVal: ShownNotShown) {
            if (snsVal.canShow)
                Counter.count("internal.messageshown")
            else
                Counter.count("internal.messagenotshown")
        }

        private fun getsns(json: JSONObject): ShownNotShown? {
            var sns: ShownNotShown? = null
            // has is also true for an explicit JSON null, and then the cast to JSONObject throws.
            // The same holds for campaign and mm_campaign.
            if (json.has("sns")) {
                val shownNotShownDeserializer = ShownNotShown.ShownNotShownDeserializer()
                sns = shownNotShownDeserializer.toModel(json = json.get("sns") as JSONObject)
                countSnsMetric(sns)
            }
            return sns
        }

        private fun getCampaign(json: JSONObject): Campaign? {
            var campaign: Campaign? = null
            if (json.has("campaign")) {
                val campaignDeserializer = Campaign.CampaignDeserializer()
                campaign = campaignDeserializer.toModel(json = json.get("campaign") as JSONObject)
            }
            return campaign
        }

        private fun getMMCampaign(json: JSONObject): Campaign? {
            var campaign: Campaign? = null
            if (json.has("mm_campaign")) {
                val campaignDeserializer = Campaign.MultiMatchCampaignDeserializer()
                campaign = campaignDeserializer.toModel(json = json.get("mm_campaign") as JSONObject)
            }
            return campaign
        }

        private fun getNewSessionStart(json: JSONObject): Boolean {
            return if (json.has("nss")) {
                // Only a value that getInt reads as 1 starts a new session; 0 or 2 give false, and
                // a non-numeric value throws JSONException.
                json.getInt("nss") == 1
            } else {
                false
            }
        }
    }
}
