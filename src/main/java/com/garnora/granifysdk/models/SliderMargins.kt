package com.garnora.granifysdk.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Margins around the slider, in pixels.
 */
data class SliderMargins(val left: Int, val top: Int, val right: Int, val bottom: Int) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(left)
        dest.writeInt(top)
        dest.writeInt(right)
        dest.writeInt(bottom)
    }

    companion object CREATOR : Parcelable.Creator<SliderMargins> {
        override fun createFromParcel(source: Parcel) =
            SliderMargins(source.readInt(), source.readInt(), source.readInt(), source.readInt())

        override fun newArray(size: Int): Array<SliderMargins?> = arrayOfNulls(size)
    }
}
