/*
 * Pairs a tablet and a mobile minimum size, each defaulting to MinimumSize(), and makes the pair
 * parcelable so it can be passed as one value. SliderPositioning picks one of the two by device
 * type.
 */
package com.garnora.granifysdk.campaigns.slider.sliderPositions

import android.os.Parcel
import android.os.Parcelable

data class MinimumSizes(val tablet: MinimumSize = MinimumSize(), val mobile: MinimumSize = MinimumSize()): Parcelable {
    /**
     * A null read from the Parcel falls back to the default MinimumSize, so both fields are never
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MinimumSize::class.java.classLoader) ?: MinimumSize(),
        parcel.readParcelable(MinimumSize::class.java.classLoader) ?: MinimumSize()) {
    }

    /**
     * Tablet is written first and mobile second, matching the read order in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(tablet, flags)
        parcel.writeParcelable(mobile, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MinimumSizes> {
        override fun createFromParcel(parcel: Parcel): MinimumSizes {
            return MinimumSizes(parcel)
        }

        override fun newArray(size: Int): Array<MinimumSizes?> {
            return arrayOfNulls(size)
        }
    }

}
