/*
 * Holds a minimum slider size in dp and checks whether a computed size in pixels meets it. The
 * size can be written to and read back from a Parcel.
 */
package com.garnora.granifysdk.campaigns.slider.sliderPositions

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger

/**
 * Sizes are in dp; they default to 270 by 160 when not given.
 */
data class MinimumSize(private val minWidth: Float = 270F, private val minHeight: Float = 160F): Parcelable {

    /**
     * Reads width and then height, the same order writeToParcel writes them, so the two must stay
     * in step.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat()) {
    }

    /**
     * Multiplies by the screen density, so 270 dp at density 2.0 gives 540 px.
     */
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        val density: Float = context.getScreen().metrics.density
        return dp * density
    }

    /**
     * Both sizes must reach their minimum after conversion: at density 2.0 with the defaults, 600
     * by 320 px passes, while 500 by 400 px fails on width against 540 px.
     */
    internal fun isSafe(context: Context, calculatedWidth: Float, calculatedHeight: Float): Boolean {
        val minPixelWidth = this.convertDpToPixel(this.minWidth, context)
        val minPixelHeight = this.convertDpToPixel(this.minHeight, context)

        Logger.write("Checking size dimensions: width: device $calculatedWidth vs. min $minPixelWidth height: device $calculatedHeight vs. min $minPixelHeight", Level.DEBUG)
        return (calculatedWidth >= minPixelWidth && calculatedHeight >= minPixelHeight)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(minWidth)
        parcel.writeFloat(minHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MinimumSize> {
        override fun createFromParcel(parcel: Parcel): MinimumSize {
            return MinimumSize(parcel)
        }

        override fun newArray(size: Int): Array<MinimumSize?> {
            return arrayOfNulls(size)
        }
    }

}
