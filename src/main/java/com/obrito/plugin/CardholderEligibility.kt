/*
 * Turns an eligibility response into authorized and eligible user lists, plus an optional limit on
 * further additions. message keeps the displayed text only when the action is embed; otherwise it
 * is empty. When remaining_allowed is absent, remainingAllowed is -1 and both hasRemainingLimit
 * and canAddMoreUsers are false. A value of 2 gives true for both, and 0 gives a limit with
 * canAddMoreUsers false.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

class CardholderEligibility constructor(
    response: WalletApiResult,
    jsonObject: JsonObject
) {
    val embedded: Boolean = response.action == "embed"
    val message: String =
        if (embedded) {
            response.displayedMessage
        } else {
            ""
        }
    val authorizedUsers: MutableList<UserProfile2> = mutableListOf()
    val eligibleUsers: MutableList<UserProfile2> = mutableListOf()
    private val hasLimit: Boolean
    val remainingAllowed: Int
    private val canAddMore: Boolean
    val hasRemainingLimit: Boolean
        get() = hasLimit
    val canAddMoreUsers: Boolean
        get() = canAddMore

    init {
        JsonTool.getJsonArray(jsonObject, "authorized_users")
            .forEach {
                // Every array entry must be a JSON object; the cast throws on any other element.
                val item: JsonObject = it as JsonObject
                authorizedUsers.add(UserProfile2(item))
            }
        JsonTool.getJsonArray(jsonObject, "eligible_users")
            .forEach {
                val item: JsonObject = it as JsonObject
                eligibleUsers.add(UserProfile2(item))
            }
        val remainingValue =
            JsonTool.getIntOrNull(jsonObject, "remaining_allowed")
        if (remainingValue != null) {
            hasLimit = true
            remainingAllowed = JsonTool.getIntOrZero(jsonObject, "remaining_allowed").toInt()
            canAddMore = remainingAllowed > 0
        } else {
            hasLimit = false
            remainingAllowed = -1
            canAddMore = false
        }
    }
}
