/*
 * Holds a parsed site configuration reply and builds it from a JSONObject. The deserializer reads
 * two required host strings and an optional nested customValues object, which it passes to
 * SiteCustomValues' own deserializer. It also reads thirteen required boolean flags, which become
 * a SendToEventsSwitches.
 */
package com.garnora.granifysdk.requests.granify.config

import com.garnora.granifysdk.config.SendToEventsSwitches
import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

class SiteConfigurationResponseModel(
    val matchingHost: String,
    val assetHost: String,
    val customValues: SiteCustomValues?,
    val sendToEventsSwitches: SendToEventsSwitches
) {

    /**
     * Any required key that is absent makes the org.json getter throw JSONException, so a partial
     * reply fails as a whole rather than yielding a model with defaults.
     */
    class ConfigurationResponseDeserializer : Deserializer<SiteConfigurationResponseModel> {
        override fun toModel(json: JSONObject): SiteConfigurationResponseModel {
            val matchingHost = json.getString("matchingHost")
            val assetHost = json.getString("assetHost")
            // isNull is true both for a missing key and for JSON null. A present value that is not
            // an object, such as a string or an array, also ends up null through the safe cast
            // rather than raising an error.
            val customValues = if (json.isNull("customValues")) null
            else json.get("customValues") as? JSONObject
            val deserializedCustomValues =
                customValues?.let { co ->
                    SiteCustomValues.SiteCustomValuesDeserializer().toModel(co)
                }

            // These keys are snake_case while the host keys are camelCase. getBoolean throws if a
            // key is missing or holds something other than a boolean or the strings "true" or
            // "false".
            val sendToEventsSwitches = SendToEventsSwitches(
                sendGroupAssignmentsToEvents = json.getBoolean("send_group_assignments_to_events"),
                sendMessageShownToEvents = json.getBoolean("send_message_shown_to_events"),
                sendOrderTrackingToEvents = json.getBoolean("send_order_tracking_to_events"),
                sendActivationToEvents = json.getBoolean("send_activation_to_events"),
                sendShopperIdClearedToEvents = json.getBoolean("send_shopper_id_cleared_to_events"),
                sendProductSetToEvents = json.getBoolean("send_product_set_to_events"),
                sendRestrictionStateSetToEvents = json.getBoolean("send_restriction_state_set_to_events"),
                sendShopperIdSetToEvents = json.getBoolean("send_shopper_id_set_to_events"),
                sendCampaignShownToEvents = json.getBoolean("send_campaign_shown_to_events"),
                sendCartTrackingToEvents = json.getBoolean("send_cart_tracking_to_events"),
                sendPageViewTrackingToEvents = json.getBoolean("send_page_view_tracking_to_events"),
                sendProductTrackingToEvents = json.getBoolean("send_product_tracking_to_events"),
                sendWishlistTrackingToEvents = json.getBoolean("send_wishlist_tracking_to_events")
            )

            return SiteConfigurationResponseModel(matchingHost, assetHost, deserializedCustomValues, sendToEventsSwitches)
        }
    }
}
