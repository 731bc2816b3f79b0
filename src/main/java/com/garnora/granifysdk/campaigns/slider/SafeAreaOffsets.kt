package com.garnora.granifysdk.campaigns.slider

import android.content.res.Configuration
import android.os.Parcel
import android.os.Parcelable
import com.garnora.granifysdk.models.DeviceType
import com.garnora.granifysdk.models.PageType
import com.garnora.granifysdk.models.SliderMargins

/**
 * This class is used to manage native safe area offsets and has the ability to parse
 * offsets from a campaign's content settings and determine if they are valid or not
 * for use in the SDK. Orientation can be one of two values:
 * - Portrait
 * - Landscape
 *
 * @property sliderMargins Instance of [SliderMargins] that holds margin information for a slider.
 * @property orientations List of [Orientation] that the safe area offsets apply to.
 * @property pageTypes List of [PageType] that the safe area offsets apply to.
 * @property deviceTypes List of [DeviceType] that the safe area offsets apply to.
 */
class SafeAreaOffsets(val sliderMargins: SliderMargins?, orientationsAsStrings: ArrayList<String>?, pageTypesAsStrings: ArrayList<String>?, deviceTypesAsStrings: ArrayList<String>?): Parcelable {

    enum class Orientation(val description: String) {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait");

        companion object {
            fun fromString(identifier: String): Orientation? {
                return values().find { it.description.equals(identifier, ignoreCase = true) }
            }

            fun fromConfiguration(orientation: Int): Orientation? {
                return when(orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE
                    Configuration.ORIENTATION_PORTRAIT -> PORTRAIT
                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * List of orientations which represent values that are currently supported
     * by the SDK
     *
     * Strings that do not match a supported orientation are dropped when parsing.
     */
    var orientations: ArrayList<Orientation>?
    /**
     * List of page types which represent values that are currently supported
     * by the SDK
     *
     * Strings that do not match a supported page type are dropped when parsing.
     */
    var pageTypes: ArrayList<PageType>?
    /**
     * List of device types which represent values that are currently supported
     * by the SDK
     *
     * Strings that do not match a supported device type are dropped when parsing.
     */
    var deviceTypes: ArrayList<DeviceType>?

    init {
           // Unknown strings are dropped. A null list stays null, but a list made only of unknown
           // values becomes empty, and isValid then treats that dimension as unrestricted.
           orientations = orientationsAsStrings?.map { Orientation.fromString(it) }
               ?.filterNotNullTo(ArrayList())
           pageTypes = pageTypesAsStrings?.map { PageType.fromString(it) }?.filterNotNullTo(ArrayList())
           deviceTypes = deviceTypesAsStrings?.map { DeviceType.fromString(it) }?.filterNotNullTo(ArrayList())
    }

    /**
     * Reads must follow the write order in writeToParcel: margins, then orientations, page types
     * and device types.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SliderMargins::class.java.classLoader) as SliderMargins?,
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList()
    )

    /**
     * Checks if the current orientation, page type, and device type are supported
     * in the safe area content settings
     *
     * @param orientation Current configuration value of orientation.
     * It is a type of [Int], so it will be converted to [Orientation] using accessor above.
     * @param currentPageType Page type where the current Granify author's app is located.
     * @param currentDeviceType Type of device where the current Granify author's app is located.
     * @return Whether the current conditions allow showing safe area or not.
     */
    fun isValid(orientation: Int?, currentPageType: PageType?, currentDeviceType: DeviceType?): Boolean {
        // Any configuration value other than landscape or portrait maps to null and fails the
        // check only when orientations is non-empty.
        val currentOrientation = orientation?.let { Orientation.fromConfiguration(it) }
        // A null or empty list places no restriction on its dimension. With pageTypes empty and
        // deviceTypes non-empty, only the device type is checked. The lists hold no nulls, so a
        // null page or device type fails whenever its list is non-empty.
        return (orientations.isNullOrEmpty() || (currentOrientation != null && orientations?.contains(currentOrientation) == true)) &&
                (pageTypes.isNullOrEmpty() || pageTypes?.contains(currentPageType) == true) &&
                (deviceTypes.isNullOrEmpty() || deviceTypes?.contains(currentDeviceType) == true)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sliderMargins, flags)
        // Enums are stored as strings and parsed again by the init block. A value survives the
        // round trip only if fromString accepts the string written here.
        parcel.writeStringList(orientations?.map { it.description })
        parcel.writeStringList(pageTypes?.map { it.description })
        parcel.writeStringList(deviceTypes?.map { it.identifier })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SafeAreaOffsets> {
        override fun createFromParcel(parcel: Parcel): SafeAreaOffsets {
            return SafeAreaOffsets(parcel)
        }

        override fun newArray(size: Int): Array<SafeAreaOffsets?> {
            return arrayOfNulls(size)
        }
    }
}
