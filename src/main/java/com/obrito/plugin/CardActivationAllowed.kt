/*
 * Holds the card activation eligibility read from a JSON object: whether activation is allowed,
 * the activation cards, and whether income is required. Equality, hashing and toString are written
 * out over those three fields.
 */
package com.obrito.plugin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

class CardActivationAllowed(val allowed: Boolean,
                            val activationCard: List<ActivationCard>,
                            val incomeRequired: Boolean) {

    /**
     * A missing "allowed" or "income_required" key is read as false.
     */
    internal constructor(src: JsonObject) : this(
            JsonTool.getBoolean(src, "allowed", false),
            parseCards(JsonTool.getJsonArray(src, "cards")),
            JsonTool.getBoolean(src, "income_required", false))

    companion object {
        fun parseCards(jsonArray: JsonArray): List<ActivationCard> {
            val output = mutableListOf<ActivationCard>()
            // Array order is kept. Each element must be a JSON object, since Gson's asJsonObject
            // throws IllegalStateException for anything else.
            for (card in jsonArray) {
                val item = card.asJsonObject
                output.add(ActivationCard(item))
            }

            return output
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardActivationAllowed) return false

        if (allowed != other.allowed) return false
        // List equality compares the cards element by element, in order.
        if (activationCard != other.activationCard) return false
        if (incomeRequired != other.incomeRequired) return false

        return true
    }

    /**
     * Uses the multiplier 31: allowed=true and incomeRequired=false give 31 * (31 * 1 + cardsHash)
     * + 0.
     */
    override fun hashCode(): Int {
        var result = if (allowed) 1 else 0
        result = 31 * result + activationCard.hashCode()
        result = 31 * result + if (incomeRequired) 1 else 0
        return result
    }

    override fun toString(): String {
        return "CardActivationAllowed(allowed=$allowed, activationCard=$activationCard, incomeRequired=$incomeRequired)"
    }
}
