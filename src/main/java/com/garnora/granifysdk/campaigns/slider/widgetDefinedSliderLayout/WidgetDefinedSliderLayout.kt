/*
 * Holds a slider's size and optional x and y offsets, all in pixels, and works out the top and
 * left padding that place it on screen. The nested deserializer reads width, height, offsets and
 * reference edges from the widget's JSON and converts dp to pixels with the screen density.
 * Callers then ask the layout for padding, passing client insets and the screen size.
 */
package com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout

import android.content.Context
import com.garnora.granifysdk.extensions.getScreen
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.serializers.Deserializer
import org.json.JSONObject

class WidgetDefinedSliderLayout(
    val width: Float,
    val height: Float,
    val xOffset: EdgeOffset<XReferenceEdge>? = null,
    val yOffset: EdgeOffset<YReferenceEdge>? = null,
    val areOffsetsAbsolute: Boolean = false
) {

    override fun toString(): String {
        return "(width: $width " +
            "height: $height " +
            "[xOffset: $xOffset] " +
            "[yOffset: $yOffset] " +
            "areOffsetsAbsolute: $areOffsetsAbsolute)"
    }

    /**
     * Returns null when there is no y offset. From the top edge, padding is the magnitude plus the
     * top inset. Otherwise it is the magnitude plus the space above the widget, minus the bottom
     * inset, and minus the status bar offset when offsets are absolute. Example: magnitude 20,
     * screen height 1000, height 200, bottom inset 30, not absolute gives 20 + 800 - 30 = 790.
     */
    fun calculateTopPaddingFromYOffset(clientInsets: SliderMargins?, screenHeight: Float, statusBarOffset: Int): Float? {
        return yOffset?.let {
            val offsetPadding = it.magnitude
            // This return exits the whole function, not just the let block.
            if (it.referenceEdge == YReferenceEdge.TOP) return offsetPadding + calculateAdditionalPaddingForClientInsets(clientInsets?.top)
            offsetPadding +
                calculateSpaceAboveWidget(screenHeight) -
                calculateAdditionalPaddingForClientInsets(clientInsets?.bottom) -
                (if (areOffsetsAbsolute) statusBarOffset else 0)
        }
    }

    /**
     * Mirrors the y calculation horizontally but has no status bar term. From the left edge it
     * adds the left inset; otherwise it is the magnitude plus screenWidth minus width minus the
     * right inset. It returns null when there is no x offset.
     */
    fun calculateLeftPaddingFromXOffset(clientInsets: SliderMargins?, screenWidth: Float): Float? {
        return xOffset?.let {
            val offsetPadding = it.magnitude
            if (it.referenceEdge == XReferenceEdge.LEFT) return offsetPadding + calculateAdditionalPaddingForClientInsets(clientInsets?.left)
            offsetPadding +
                calculateSpaceLeftOfWidget(screenWidth) -
                calculateAdditionalPaddingForClientInsets(clientInsets?.right)
        }
    }

    private fun calculateSpaceAboveWidget(screenHeight: Float): Float {
        return screenHeight - height
    }

    private fun calculateSpaceLeftOfWidget(screenWidth: Float): Float {
        return screenWidth - width
    }

    /**
     * Client insets apply only to relative offsets. Absolute offsets, or a null inset, contribute
     * 0, so the inset changes the padding only in relative mode.
     */
    private fun calculateAdditionalPaddingForClientInsets(clientInset: Int?): Float {
        var paddingForClientInsets = 0.0f

        if (!areOffsetsAbsolute) {
            paddingForClientInsets += clientInset ?: 0
        }

        return paddingForClientInsets
    }

    class WidgetDefinedSliderLayoutDeserializer(
        val context: Context
    ) : Deserializer<WidgetDefinedSliderLayout> {

        /**
         * Width and height are required: getDouble throws JSONException when either is missing or
         * not numeric, and the parser turns that into a null layout.
         */
        override fun toModel(json: JSONObject): WidgetDefinedSliderLayout {
            return WidgetDefinedSliderLayout(
                width = convertDpToPixel(json.getDouble("width").toFloat()),
                height = convertDpToPixel(json.getDouble("height").toFloat()),
                xOffset = getXOffset(json),
                yOffset = getYOffset(json),
                areOffsetsAbsolute = getOptionalVal(json, "areOffsetsAbsolute") as Boolean? ?: false
            )
        }

        /**
         * An offset without its reference key is dropped with a warning, and a missing offset key
         * gives null. An offset that is present must be numeric, or getDouble throws.
         */
        private fun getXOffset(json: JSONObject): EdgeOffset<XReferenceEdge>? {
            return if (json.has("xOffset")) {
                val magnitude = json.getDouble("xOffset").toFloat()
                if (json.has("xReference")) {
                    val referenceEdge: String? = json.getString("xReference")
                    this.getOffset(magnitude, referenceEdge, XReferenceEdge.values(), "X")
                } else {
                    Logger.write("Invalid parameters provided by widget: An xOffset value of $magnitude was provided with no reference edge. This offset will be ignored.", Level.WARN)
                    null
                }
            } else {
                null
            }
        }

        private fun getYOffset(json: JSONObject): EdgeOffset<YReferenceEdge>? {
            return if (json.has("yOffset")) {
                val magnitude = json.getDouble("yOffset").toFloat()
                if (json.has("yReference")) {
                    val referenceEdge = json.getString("yReference")
                    this.getOffset(magnitude, referenceEdge, YReferenceEdge.values(), "Y")
                } else {
                    Logger.write("Invalid parameters provided by widget: A yOffset value of $magnitude was provided with no reference edge. This offset will be ignored.", Level.WARN)
                    null
                }
            } else {
                null
            }
        }

        /**
         * Matches the reference name case-insensitively against each edge constant's toString and
         * returns the first match, converting the magnitude to pixels here, so only offsets that
         * resolve to an edge are converted. Unknown names log a warning and give null.
         */
        private fun <T : OffsetReferenceEdge> getOffset(magnitude: Float?, referenceEdge: String?, values: Array<T>, axis: String): EdgeOffset<T>? {
            if (magnitude != null && referenceEdge != null) {
                values.forEach {
                    if (it.toString().lowercase() == referenceEdge.lowercase()) {
                        return EdgeOffset(magnitude = convertDpToPixel(magnitude), referenceEdge = it)
                    }
                }
                Logger.write("Invalid $axis reference edge. \"$referenceEdge\" is not a known value.", Level.WARN)
            }
            return null
        }

        /**
         * Scales dp by the screen density; for example, 16 dp at density 2.0 gives 32 px.
         */
        private fun convertDpToPixel(dpValue: Float): Float {
            return dpValue * context.getScreen().metrics.density
        }
    }
}
