/*
 * Carries AcceptanceDetails prefill data as a processable action that can pass through a Parcel,
 * together with a mutable processed flag. Equality and hash code depend only on preFillData, so
 * two actions with equal data compare equal even when only one has been processed.
 */
package com.obrito.plugin

import android.os.Parcel
import android.os.Parcelable

class QuickScreenScriptAction(val preFillData: AcceptanceDetails) : Processable, Parcelable {

    val sectionName = "SECTION"
    val screenName = "QUICK_SCREEN"

    private var processed = false

    override fun isProcessed(): Boolean {
        return processed
    }

    override fun setProcessed(processed: Boolean) {
        this.processed = processed
    }

    /**
     * Only preFillData is written, so the processed flag is not kept across parceling and a
     * restored action starts unprocessed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(preFillData)

    }

    /**
     * The cast requires the serialized object to be AcceptanceDetails; any other type throws
     * ClassCastException.
     */
    constructor(parcel: Parcel) : this(parcel.readSerializable() as AcceptanceDetails) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuickScreenScriptAction) return false

        if (preFillData != other.preFillData) return false

        return true
    }

    override fun hashCode(): Int {
        return preFillData.hashCode()
    }

    override fun toString(): String {
        return "QuickScreenScriptAction(preFillData=$preFillData)"
    }

    companion object CREATOR : Parcelable.Creator<QuickScreenScriptAction> {
        override fun createFromParcel(parcel: Parcel): QuickScreenScriptAction {
            return QuickScreenScriptAction(parcel)
        }

        override fun newArray(size: Int): Array<QuickScreenScriptAction?> {
            return arrayOfNulls(size)
        }
    }
}
