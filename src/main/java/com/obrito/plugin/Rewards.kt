/*
 * Holds a rewards summary built from a rewards JSON object and an optional certificates JSON
 * object. The secondary constructor reads the scalar fields through JsonTool helpers. It then
 * fills the three certificate lists and the category list with Gson, and stamps a status on
 * redeemed and expired certificates. The has-checks and getCorrectedBalance later derive display
 * values from the stored numbers.
 */
package com.obrito.plugin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

data class Rewards (val currentBalanceDenomination: String,
         val certificateThresholdDenomination: String,
         val certificateThreshold: Int,
         val amountToNextCertificateDenomination: String,
         val amountToNextCertificate: Int,
         val percentToNextReward: Double,
         val totalAvailableCertificateDollars: Int,
         var yearlyCashBackTotal: Int,
         var currentBalance: Int = 0,
         var prevRedeemed: Int = 0,
         var rewardsEarned: Int = 0,
         var rewardsRedeemed: Int = 0,
         var bonusRewardsEarned: Int = 0,
         var adjustments: Int = 0,
         val autoRedeemEnroll: Boolean = false,
         val redeemableCertificates: MutableList<Certificate> = mutableListOf(),
         val redeemedCertificates: MutableList<Certificate> = mutableListOf(),
         val expiredCertificates: MutableList<Certificate> = mutableListOf(),
         val categories: MutableList<Category> = mutableListOf() ){


    /**
     * When certObject is null, the certificate lists keep their empty defaults, but the category
     * list is still filled from rewardObject.
     */
    constructor(rewardObject: JsonObject, certObject: JsonObject? = null) : this(
            JsonTool.getStringOrEmpty(rewardObject, "current_balance_denomination"),
            JsonTool.getStringOrEmpty(rewardObject, "certificate_threshold_denomination"),
            JsonTool.getIntOrZero(rewardObject, "certificate_threshold").toInt(),
            JsonTool.getStringOrEmpty(rewardObject, "amount_to_next_certificate_denomination"),
            JsonTool.getIntOrZero(rewardObject, "amount_to_next_certificate").toInt(),
            JsonTool.getDoubleOrZero(rewardObject, "percent_to_next_reward")!!,
            JsonTool.getIntOrZero(certObject,  "total_available_certificate_dollars").toInt(),
            JsonTool.getIntOrZero(rewardObject, "yearly_cashback_total").toInt(),
            JsonTool.getIntOrZero(rewardObject, "current_balance").toInt(),
            JsonTool.getIntOrZero(rewardObject, "previous_balance").toInt(),
            JsonTool.getIntOrZero(rewardObject, "earned_this_period").toInt(),
            JsonTool.getIntOrZero(rewardObject, "rewards_redeemed").toInt(),
            JsonTool.getIntOrZero(rewardObject, "promo_rewards_earned").toInt(),
            JsonTool.getIntOrZero(rewardObject, "adjustments").toInt(),
            JsonTool.getBoolean(rewardObject, "auto_redeem_enrolled", false)
    ) {
        // extract all the certificates
        if (certObject != null) {
            // Each parse appends to the list in array order, so duplicate entries in the JSON stay
            // duplicated.
            parseCertificates(redeemableCertificates, JsonTool.getJsonArray(certObject, "redeemable_certificates"))
            parseCertificates(redeemedCertificates, JsonTool.getJsonArray(certObject, "redeemed_certificates"))
            parseCertificates(expiredCertificates, JsonTool.getJsonArray(certObject, "expired_certificates"))
        }

        // set the status for redeemed/expired
        redeemedCertificates.forEach { it.status = "Redeemed" }
        // This runs even without certObject; both lists are then empty, so nothing changes.
        // Redeemable certificates keep whatever status they were parsed with.
        expiredCertificates.forEach { it.status = "Expired" }


        // extract all the categories
        parseCategories(categories, JsonTool.getJsonArray(rewardObject, "categories"))
    }

    private fun parseCategories(list: MutableList<Category>, array: JsonArray) {
        array.forEach {
            // Each array element becomes one Category, and a new Gson instance is created per
            // element.
            val category = Gson().fromJson(it, Category::class.java)
            list.add(category)
        }
    }

    private fun parseCertificates(list: MutableList<Certificate>, array: JsonArray) {
        array.forEach {
            val cert: Certificate = Gson().fromJson(it, Certificate::class.java)
            list.add(cert)
        }
    }
    /**
     * Only strictly positive adjustments count, so zero or negative values return false.
     */
    fun hasAdjustments(): Boolean {
        return adjustments > 0
    }
    fun hasBonusRewardsEarned(): Boolean {
        return bonusRewardsEarned > 0
    }


    /**
     * Unlike the two checks above, this is true for negative values as well as positive ones.
     */
    fun hasRewardsRedeemed(): Boolean {
        return rewardsRedeemed != 0
    }

    /**
     * Returns certificateThreshold minus amountToNextCertificate, reduced modulo the threshold
     * first when it exceeds it. For example, threshold 2500 with 3000 gives 3000 % 2500 = 500 and
     * returns 2000. With 1000 it returns 1500. A zero threshold returns 0 and avoids dividing by
     * zero.
     */
    fun getCorrectedBalance(): Int {
        var out = 0
        if (certificateThreshold != 0) {
            out = amountToNextCertificate
            // An amount equal to the threshold skips the modulo and yields 0 below.
            if (amountToNextCertificate > certificateThreshold) {
                out %= certificateThreshold
            }
            out = certificateThreshold - out
        }
        return out
    }
}
