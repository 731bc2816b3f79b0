/*
 * Groups seven optional JSON sub-objects read from one org.json object whose short keys, like sod
 * or slots, map to readable properties; the values stay as raw JSONObject instances.
 */
package com.garnora.granifysdk.models.campaign

import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

class SharedData(
    val sharedOfferData: JSONObject?,
    val sharedUserData: JSONObject?,
    val widgetStateData: JSONObject?,
    val campaignData: JSONObject?,
    val productData: JSONObject?,
    val skuData: JSONObject?,
    val siteData: JSONObject?
    ) {
    class SharedDataDeserializer : Deserializer<SharedData> {

        override fun toModel(json: JSONObject): SharedData {
            // A key that is absent, JSON null, or holds a non-object such as a string or array
            // gives null for that field, so no key is required.
            val sharedOfferData = if (json.isNull("sod")) null else json.get("sod") as? JSONObject
            val sharedUserData = if (json.isNull("sud")) null else json.get("sud") as? JSONObject
            val widgetStateData = if (json.isNull("wsd")) null else json.get("wsd") as? JSONObject
            val campaignData = if (json.isNull("slots")) null else json.get("slots") as? JSONObject
            val productData = if (json.isNull("pd")) null else json.get("pd") as? JSONObject
            val skuData = if (json.isNull("spd")) null else json.get("spd") as? JSONObject
            val siteData = if (json.isNull("sd")) null else json.get("sd") as? JSONObject

            // The arguments are positional, so their order must match the constructor's parameter
            // order.
            return SharedData(
                sharedOfferData,
                sharedUserData,
                widgetStateData,
                campaignData,
                productData,
                skuData,
                siteData
            )
        }
    }


}
