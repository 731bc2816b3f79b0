/*
 * Turns three JSON strings supplied by the widget into one layout set for portrait, landscape and
 * tablet. Each string is deserialized through WidgetDefinedSliderLayoutDeserializer, and the set
 * is built only when every string parses.
 */
package com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout

import android.content.Context
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class WidgetDefinedLayoutParser {

    companion object {

        fun parseLayoutStrings(portraitString: String, landscapeString: String, tabletString: String, context: Context): WidgetDefinedSliderLayoutSet? {
            // The strings are parsed in order with early returns, so a failure in portrait skips
            // the other two and the whole set is null.
            val portraitLayout = this.parseLayoutString(portraitString, context) ?: return null
            val landscapeLayout = this.parseLayoutString(landscapeString, context) ?: return null
            val tabletLayout = this.parseLayoutString(tabletString, context) ?: return null
            return WidgetDefinedSliderLayoutSet(portraitLayout, landscapeLayout, tabletLayout)
        }

        private fun parseLayoutString(layoutString: String, context: Context): WidgetDefinedSliderLayout? {
            return try {
                val json = JSONObject(layoutString)
                WidgetDefinedSliderLayout.WidgetDefinedSliderLayoutDeserializer(context).toModel(json)
            } catch (e: JSONException) {
                Logger.write("Unable to parse widget-defined layout. Invalid layout JSON provided by widget.", Level.ERROR)
                null
            }
        }
    }
}
