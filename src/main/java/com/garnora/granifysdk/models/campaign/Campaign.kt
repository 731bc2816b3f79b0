/*
 * Turns a campaign JSON object into a Campaign, handing nested offer, outcome and shared-data
 * objects to their own deserializers and mapping the mobile display type to an enum. toModel reads
 * each field and takes the multi-match flag from the overridable isMultiMatch, so
 * MultiMatchCampaignDeserializer produces the same data with the flag set to true. An unknown
 * display type is logged and becomes null rather than failing the parse.
 */
package com.garnora.granifysdk.models.campaign

import com.garnora.granifysdk.campaigns.campaignLoader.CampaignDisplayType
import com.garnora.granifysdk.config.SDKConfiguration
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

data class Campaign(
    val id: Int,
    val campaignType: String?,
    val offer: Offer?,
    val outcome: Outcome?,
    val experiment: String,
    val offerId: String?,
    val sharedData: SharedData?,
    val displayType: CampaignDisplayType?,
    val isMultiMatch: Boolean,
) {

    /**
     * Joins the site's asset server address, the experiment and the id; for experiment "exp" and
     * id 7 the result ends in "/custom_assets/widget/exp.html/7".
     */
    fun buildAssetURL(config: SDKConfiguration) =
        "${config.siteConfiguration.assetServerAddress}/custom_assets/widget/${experiment}.html/$id"

    open class CampaignDeserializer : Deserializer<Campaign> {

        /**
         * Only read through isMultiMatch, so subclasses change the flag by overriding that method.
         */
        private val multiMatch: Boolean = false

        open fun isMultiMatch() = multiMatch

        override fun toModel(json: JSONObject): Campaign {
            // Required: a missing key or a non-Int value throws, and the whole campaign fails to
            // parse.
            val id = json.get("id") as Int
            // isNull covers both an absent key and JSON null; a value of another type becomes null
            // through the safe cast.
            val campaignType = if (json.isNull("campaign_type")) null else json.get("campaign_type") as? String
            val offer = getOffer(json)
            val outcome = getOutcome(json)
            // Required: throws if the key is missing.
            val experiment = json.getString("experiment")
            val offerId = if (json.isNull("offer_id")) null else json.get("offer_id") as? String
            val sharedData = getSharedData(json)
            val mobileDisplayType =
                if (json.isNull("mobile_display_type")) null else json.get("mobile_display_type") as? String
            val displayType = getDisplayType(mobileDisplayType)
            // Dispatches virtually, so the multi-match subclass yields true here.
            val multiMatch: Boolean = isMultiMatch()
            return Campaign(
                id,
                campaignType,
                offer,
                outcome,
                experiment,
                offerId,
                sharedData,
                displayType,
                multiMatch
            )
        }

        private fun getOffer(json: JSONObject): Offer? {
            // A present key must hold an object; an explicit JSON null is treated as absent.
            return if (!json.isNull("offer")) {
                val deserializer = Offer.OfferDeserializer()
                deserializer.toModel(json.get("offer") as JSONObject)
            } else {
                null
            }
        }

        /**
         * Same null handling as getOffer; a non-object value throws on the cast.
         */
        private fun getOutcome(json: JSONObject): Outcome? {
            return if (!json.isNull("outcome")) {
                val deserializer = Outcome.OutcomeDeserializer()
                deserializer.toModel(json.get("outcome") as JSONObject)
            } else {
                null
            }
        }

        private fun getSharedData(json: JSONObject): SharedData? {
            return if (!json.isNull("shared_data")) {
                val deserializer = SharedData.SharedDataDeserializer()
                deserializer.toModel(json.get("shared_data") as JSONObject)
            } else {
                null
            }
        }

        // Matches the identifier against the enum names, ignoring case.
        private fun getDisplayType(identifier: String?): CampaignDisplayType? {
            if (identifier == null) return null

            val type = CampaignDisplayType.values().find {
                it.name.lowercase() == identifier.lowercase()
            }

            // An unrecognized value only produces a warning; returning null lets the campaign
            // still be built.
            if (type == null) {
                Logger.write("Unrecognized campaign display type \"$identifier\".", Level.WARN)
            }

            return type
        }
    }

    /**
     * Reuses all of the parsing and changes only the flag returned by isMultiMatch.
     */
    class MultiMatchCampaignDeserializer : CampaignDeserializer() {

        override fun isMultiMatch() = true
    }

}
