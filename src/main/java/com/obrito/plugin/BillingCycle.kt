/*
 * Holds one billing cycle choice (a label, a value and two flags) that can be built from a JSON
 * object, written to a Parcel and restored from one. The Parcel constructor reads two strings and
 * then two bytes, the same order writeToParcel writes them, so changing either side means changing
 * the other. The companion treats a null cycle or the value "-1" as having no value.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

class BillingCycle(
    val label: String,
    val value: String,
    val isEBillAvailable: Boolean,
    val isChangeInTerms: Boolean
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<BillingCycle> {
        override fun createFromParcel(parcel: Parcel): BillingCycle {
            return BillingCycle(parcel)
        }

        override fun newArray(size: Int): Array<BillingCycle?> {
            return arrayOfNulls(size)
        }

        // A missing cycle or one whose value is "-1" counts as a placeholder
        @JvmStatic
        fun hasNoValue(billingCycle: BillingCycle?) = isPlaceholder(billingCycle)

        /**
         * Returns the given cycle itself, null included, with no copy or check.
         */
        fun fromPreviousStatement(statement: BillingCycle?): BillingCycle? = statement

        @JvmStatic
        fun isPlaceholder(billingCycle: BillingCycle?): Boolean {
            var noValue = true

            if (billingCycle != null) {
                noValue = "-1" == billingCycle.value
            }

            return noValue
        }
    }

    /**
     * A missing key gives an empty string or false instead of failing.
     */
    constructor(src: JsonObject) : this(
        label = JsonTool.getStringOrEmpty(src, "label"),
        value = JsonTool.getStringOrEmpty(src, "value"),
        isEBillAvailable = JsonTool.getBoolean(src, "ebill_available", false),
        isChangeInTerms = JsonTool.getBoolean(src, "change_in_terms", false)
    )

    /**
     * A null string read from the parcel becomes "", so the non-null properties still hold.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte().toInt() != 0,
        parcel.readByte().toInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
        // Each flag takes one byte, 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte((if (isEBillAvailable) 1 else 0).toByte())
        parcel.writeByte((if (isChangeInTerms) 1 else 0).toByte())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingCycle) return false

        if (label != other.label) return false
        if (value != other.value) return false
        if (isEBillAvailable != other.isEBillAvailable) return false
        if (isChangeInTerms != other.isChangeInTerms) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same four fields as equals, so equal cycles always give equal hashes.
        var result = label.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (if (isEBillAvailable) 1 else 0)
        result = 31 * result + (if (isChangeInTerms) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "BillingCycle(label=$label, value=$value, isEBillAvailable=$isEBillAvailable, changeInTerms=$isChangeInTerms)"
    }
}
