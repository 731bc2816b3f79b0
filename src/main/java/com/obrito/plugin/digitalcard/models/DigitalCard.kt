/*
 * Holds one card's holder name, account number, last four digits, expiry and CVV, and prints them
 * as labelled text lines. Gson fills the fields from snake_case JSON keys through @SerializedName.
 * Every field is nullable and starts as null, and the class implements java.io.Serializable.
 */
package com.obrito.plugin.digitalcard.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DigitalCard : Serializable {

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("account_number")
    var accountNumber: String? = null

    @SerializedName("last_4_acct_no")
    var last4acctNo: String? = null

    @SerializedName("expiration_date")
    var expirationDate: String? = null

    var cvv: String? = null

    /**
     * String.format prints a null part as the text "null", so firstName "Ana" and lastName null
     * give "Ana null".
     */
    fun getFullName(): String {
        return String.format("%s %s", firstName, lastName)
    }

    /**
     * The result is four lines (name, card number, validity date, CVV) with one blank line before
     * and after them.
     */
    override fun toString(): String {
        val nameLine = String.format("%s : %s\n", "Display Name", getFullName())
        val cardNoLine = String.format("%s : %s\n", "Card Number", accountNumber)
        val validityDateLine = String.format("%s : %s\n", "Validity Date", expirationDate)
        val cvvLine = String.format("%s : %s\n", "CVV", cvv)
        var cardDetails = "\n"
        cardDetails += nameLine
        cardDetails += cardNoLine
        cardDetails += validityDateLine
        cardDetails += cvvLine
        cardDetails += "\n"
        return cardDetails
    }
}
