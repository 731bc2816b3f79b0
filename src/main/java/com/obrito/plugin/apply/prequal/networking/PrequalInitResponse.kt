/*
 * Holds a parsed reply to a prequalification start request and sorts it into outcomes. The
 * predicates read the code and action on message, and several also return false when parsingError
 * holds text. isPlcc and isDualCard look at product_type to choose which offer object
 * getCreditLineCents and getApr read. The fields must be filled before any method here is called.
 */
package com.obrito.plugin.apply.prequal.networking

import android.text.TextUtils
import com.obrito.plugin.WalletApiResult
import com.obrito.plugin.ViewAccessibility
import com.obrito.plugin.network.SypiMessage
import java.util.ArrayList

class PrequalInitResponse {
    class DualCardOfferInfo {
        var apr: String? = null
        var creditLine: Int? = null
        var delinquencyRate: String? = null
    }

    class PlccOfferInfo {
        var apr: String? = null
        var creditLine: Int? = null   //in cents
        var dailyRate: String? = null
    }

    var decisionCode: String? = null
    var decisionMessage: String? = null
    var product_type: String? = null
    var dualCardOfferInfo: DualCardOfferInfo? = null
    var plccOfferInfo: PlccOfferInfo? = null
    var phone_options: List<DeliveryItem> = ArrayList()
    var delivery_methods: List<DeliveryItem> = ArrayList()
    var first_name: String? = null
    var last_name: String? = null
    var dc_mmc_code: String? = null
    var syfResponse: WalletApiResult? = null
    var key_code: String? = null
    var message: SypiMessage? = null
    var transaction_id: String? = null
    /**
     * An empty value means parsing succeeded; isApiCallSuccessful, isPrequalOffer and
     * isFraudDeclinedReferred return false once it holds any text.
     */
    var parsingError: String = ""


    fun isOtpRedirect(): Boolean {
        val code = message?.code
        val action = message?.action

        // Both values must match exactly; a null message gives nulls, which never equal the
        // literals, so the result is false.
        return "300" == code && "delivery" == action
    }

    fun isApiCallSuccessful(): Boolean {
        val code = message?.code
        return "200" == code && TextUtils.isEmpty(parsingError)
    }

    fun isClientError(): Boolean {
        return try {
            // A code of "404" parses to 404 and yields true, while a null or non-numeric code
            // falls through to false.
            message?.code?.toIntOrNull()?.let { it in 400..499 } ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun isPrequalOffer(): Boolean {
        val action = message?.action

        // Kotlin's nullable String.equals is used, so a null action returns false instead of
        // throwing.
        return action.equals("prequal_offer") && TextUtils.isEmpty(parsingError)
    }

    fun isNoPreQualOfferCase(): Boolean{
        val action = message?.action
        val code = message?.code?.toIntOrNull()
        // A code of 300 with action "declined" counts as no offer, as does any 4xx code; a null or
        // non-numeric code gives false before isClientError is reached.
        return code?.let {
            (it == 300 && "declined" == action) || isClientError()
        } ?: false
    }

    fun isFraudDeclinedReferred(): Boolean {
        val actionMatched = (message?.action).equals("fraud") || (message?.action).equals("declined") || (message?.action).equals("referred")
        return actionMatched && TextUtils.isEmpty(parsingError)
    }
    fun isPlcc(): Boolean {
        // Lowercasing lets "PLCC" and "plcc" both match, and a null product_type gives false.
        return product_type?.lowercase() == "plcc"
    }

    fun isDualCard(): Boolean {
        return product_type?.lowercase() == "dc"
    }

    /**
     * Returns "" when the product type matches neither case or the chosen offer or its creditLine
     * is null; otherwise, for example, a plcc creditLine of 150000 goes to formatCents as 150000.
     */
    fun getCreditLineCents(): String{
        var creditLine: Number? = null
        if (isDualCard()) {
            creditLine = dualCardOfferInfo?.creditLine
        }

        if (isPlcc()) {
            creditLine = plccOfferInfo?.creditLine
        }
        return creditLine?.let {
            ViewAccessibility.formatCents(it.toInt())
        } ?: ""
    }


    fun getApr(): String {
        // Stays "" when neither product type matches; a matching offer whose apr is null also ends
        // as "" through the elvis below.
        var apr: String? = ""

        if (isDualCard())
            apr = dualCardOfferInfo?.apr

        if (isPlcc())
            apr = plccOfferInfo?.apr

        return apr ?: ""
    }

    class DeliveryItem {
        var id: String? = null
        var label: String? = null

    }
}
