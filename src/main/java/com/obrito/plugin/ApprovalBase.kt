package com.obrito.plugin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * Base [ApplicationResult] backed by a [JsonObject]. Each field is read from
 * a specific key:
 *
 *  - [getDisclosures]   ← `rbp_codes` array
 *  - [getMessage]       ← `sp_code`
 *  - [getTitle]         ← `model_indicator`
 *  - [getEmail]         ← `reissue_date`
 *  - [getReferenceCode] ← `decisionCode`
 *  - [getErrorCode]     ← `date`
 *  - [getOfferList]     ← `credit_bureaus` array
 */
abstract class ApprovalBase(src: JsonObject) : ApplicationResult {

    /**
     * A missing string key gives an empty string. A missing array gives an empty JsonArray, so no
     * getter returns null.
     */
    private val date = JsonTool.getStringOrEmpty(src, "date")
    private val decisionCode = JsonTool.getStringOrEmpty(src, "decisionCode")
    private val modelIndicator = JsonTool.getStringOrEmpty(src, "model_indicator")
    private val rbpCodes = JsonTool.getJsonArray(src, "rbp_codes", JsonArray())
    private val creditBureaus = JsonTool.getJsonArray(src, "credit_bureaus", JsonArray())
    private val reissueDate = JsonTool.getStringOrEmpty(src, "reissue_date")
    private val spCode = JsonTool.getStringOrEmpty(src, "sp_code")

    override val errorCode: String get() = date

    override val referenceCode: String get() = decisionCode

    override val title: String get() = modelIndicator

    override val message: String get() = spCode

    /**
     * The same stored array instance is returned on each call, so changes to it are seen by later
     * callers.
     */
    override val disclosures: JsonArray get() = rbpCodes

    override val offerList: JsonArray get() = creditBureaus

    override val email: String get() = reissueDate

}
