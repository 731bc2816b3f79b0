/*
 * Turns a site's custom configuration JSON object into a SiteCustomValues holder that the rest of
 * the SDK reads. toModel sends each key to its own parser. For most keys, the parser returns null
 * when the key is missing, JSON null or the wrong type, so consumers can fall back to their
 * defaults. Strings for close button style, log levels and disabled features are matched against
 * enum values without regard to case, and unmatched strings are logged as warnings. Each list
 * parser handles bad entries in its own way: some skip the bad entry, while others drop the whole
 * value and use a default.
 */
package com.garnora.granifysdk.requests.granify.config

import com.garnora.granifysdk.campaigns.slider.SafeAreaOffsets
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MinimumSize
import com.garnora.granifysdk.campaigns.slider.sliderPositions.MinimumSizes
import com.garnora.granifysdk.config.CloseButtonStyle
import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger.write
import com.garnora.granifysdk.models.SliderMargins
import com.garnora.granifysdk.serializers.Deserializer
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The nullable fields are null when a key was absent or unusable. The deserializer below never
 * passes null for minSliderSize or sliderShowCooldownIntervals, and disabledFeatures and
 * safeAreaOffsets are empty lists when nothing parsed.
 */
class SiteCustomValues(
    val closeButtonStyle: CloseButtonStyle?,
    val httpLogLevel: Level?,
    val consoleLogLevel: Level?,
    val disabledFeatures: ArrayList<DisabledFeature>,
    val minSliderSize: MinimumSizes?,
    val simpleMatchingGroups: Boolean?,
    val clearRestrictedOnTPV: Boolean?,
    val sliderShowCooldownIntervals: ArrayList<Int>?,
    val inlineAnimationDuration: Long?, // time in ms
    val resetProductOnDupTPV: Boolean?,
    val allowDuplicatePageViewCalls: Boolean?,
    val pageScrapeOnResponseIntervals: ArrayList<Int>?,
    val safeAreaOffsets: ArrayList<SafeAreaOffsets>
) {
    class SiteCustomValuesDeserializer: Deserializer<SiteCustomValues> {
        /**
         * Some JSON keys differ from the field names: "logLevel" feeds httpLogLevel and
         * "minWidgetSize" feeds minSliderSize. Each isNull guard is true for both a missing key
         * and a JSON null, so the following get never hits an absent key.
         */
        override fun toModel(json: JSONObject): SiteCustomValues {
            // inlineAnimationDuration is read as a Number and turned into whole milliseconds by
            // truncation: 0.25 becomes 250, 2 becomes 2000, and 0.0004 becomes 0.
            return SiteCustomValues(
                closeButtonStyle = parseButtonStyle(if (json.isNull("closeButtonStyle")) null else json["closeButtonStyle"] as? String),
                httpLogLevel = parseLogLevel(if (json.isNull("logLevel")) null else json["logLevel"] as? String),
                consoleLogLevel = parseLogLevel(if (json.isNull("consoleLogLevel")) null else json["consoleLogLevel"] as? String),
                disabledFeatures = parseDisabledFeatures(json.optJSONArray("disabledFeatures")),
                minSliderSize = parseMinSliderSize(json.optJSONObject("minWidgetSize")),
                simpleMatchingGroups = parseSimpleMatchingGroups(json),
                clearRestrictedOnTPV = parseClearRestrictedOnTPV(json),
                sliderShowCooldownIntervals = parseCooldownIntervals(json),
                inlineAnimationDuration = parseInlineAnimationDuration(json),
                resetProductOnDupTPV = parseResetProductOnDupTPV(json),
                allowDuplicatePageViewCalls = parseAllowDuplicatePageViewCalls(json),
                pageScrapeOnResponseIntervals = parsePageScrapeOnResponseIntervals(json.optJSONArray("pageScrapeOnResponseIntervals")),
                safeAreaOffsets = parseSafeAreaOffsets(json)
            )
        }

        /**
         * A value that is present but not a JSON boolean, such as the string "true", yields null
         * rather than an error.
         */
        private fun parseAllowDuplicatePageViewCalls(json: JSONObject) =
            if (json.isNull("allowDuplicatePageViewCalls")) null else json["allowDuplicatePageViewCalls"] as? Boolean

        private fun parseClearRestrictedOnTPV(json: JSONObject) =
            if (json.isNull("clearRestrictedOnTPV")) null else json["clearRestrictedOnTPV"] as? Boolean

        // Value is given in seconds (decimal or integer) and converted to milliseconds
        private fun parseInlineAnimationDuration(json: JSONObject) =
            ((if (json.isNull("inlineAnimationDuration")) null else json["inlineAnimationDuration"] as? Number)?.toFloat()
                ?: (if (json.isNull("inlineAnimationDuration")) null else json["inlineAnimationDuration"] as? Int)?.toFloat())?.times(1000)?.toLong()

        private fun parseResetProductOnDupTPV(json: JSONObject) =
            if (json.isNull("resetProductOnDupTPV")) null else json["resetProductOnDupTPV"] as? Boolean

        private fun parseSimpleMatchingGroups(json: JSONObject) =
            if (json.isNull("simpleMatchingGroups")) null else json["simpleMatchingGroups"] as? Boolean

        /**
         * Matching is against each style's identifier property, not its enum name, and ignores
         * case. A null identifier returns null with no log.
         */
        private fun parseButtonStyle(identifier: String?): CloseButtonStyle? {
            var buttonStyle: CloseButtonStyle? = null
            identifier?.let { ident ->
                buttonStyle = CloseButtonStyle.values().firstOrNull { style ->
                    style.identifier.lowercase(Locale.ROOT) == ident.lowercase(Locale.ROOT)
                }

                // The warning fires only when a string was supplied but matched no style. The
                // result is still null, so the caller's default applies.
                if (buttonStyle == null) {
                    write("Unrecognized close button style \"$identifier\"; falling back to default style", Level.WARN)
                }
            }
            return buttonStyle
        }

        /**
         * Unlike parseButtonStyle, this compares against the enum constant names. For example,
         * "warn" and "WARN" both resolve to Level.WARN.
         */
        private fun parseLogLevel(identifier: String?) : Level? {
            var level: Level? = null
            identifier?.let { ident ->
                level = Level.values().firstOrNull { levelValue ->
                    levelValue.name.lowercase(Locale.ROOT) == ident.lowercase(Locale.ROOT)
                }
                if (level == null) {
                    write("Unrecognized log level \"$identifier\"; falling back to default log level", Level.WARN)
                }
            }

            return level
        }

        /**
         * Each entry is read as a string and kept only if it names a DisabledFeature, ignoring
         * case. A null or missing array gives an empty list.
         */
        private fun parseDisabledFeatures(jsonArray: JSONArray?): ArrayList<DisabledFeature> {
            val parsedFeatures =
                ArrayList<DisabledFeature>()
            jsonArray?.let { jsonDisabledFeatures ->
                for (i in 0 until jsonDisabledFeatures.length()) {
                    // The try wraps a single entry, so an entry that cannot be read is logged and
                    // skipped while the rest of the array is still processed.
                    try {
                        val parsedVal = jsonDisabledFeatures.getString(i)

                        val foundDisabledFeature: DisabledFeature? = DisabledFeature.values().firstOrNull { feature ->
                            feature.name.lowercase(Locale.ROOT) == parsedVal.lowercase(Locale.ROOT)
                        }

                        if (foundDisabledFeature == null) {
                            write("Unrecognized disabled feature \"$parsedVal\"; value will be ignored.", level = Level.WARN)
                        }

                        // Duplicates are not filtered, so ["x", "X"] naming the same feature adds
                        // it twice.
                        foundDisabledFeature?.let(parsedFeatures::add)
                    } catch (e: Exception) {
                        write(
                            "Non-String value detected in disabledFeatures. Unable to parse, value will be ignored",
                            level = Level.WARN
                        )
                    }
                }
            }

            return ArrayList(parsedFeatures)
        }
        /**
         * This never returns null. A missing object, or any unreadable width or height, falls back
         * to a default MinimumSizes().
         */
        private fun parseMinSliderSize(jsonObject: JSONObject?): MinimumSizes? =
            jsonObject?.let {
                try {
                    // Width and height are read through getString and then toFloat. A non-numeric
                    // string such as "abc" throws, and the whole minWidgetSize object is
                    // discarded, not just this device entry.
                    val tablet = it.optJSONObject("tablet")?.let { tabletJSON ->
                        MinimumSize(
                            tabletJSON.getString("minWidth").toFloat(),
                            tabletJSON.getString("minHeight").toFloat()
                        )
                    }

                    val mobile = it.optJSONObject("mobile")?.let { mobileJSON ->
                        MinimumSize(
                            mobileJSON.getString("minWidth").toFloat(),
                            mobileJSON.getString("minHeight").toFloat()
                        )
                    }

                    // If only one device is given, the other gets a default MinimumSize().
                    MinimumSizes(
                        tablet = tablet ?: MinimumSize(),
                        mobile = mobile ?: MinimumSize()
                    )
                } catch (e: Exception) {
                    write("Invalid widget minimum size value detected in minWidgetSize $jsonObject. Unable to parse, value will be ignored", level = Level.WARN)

                    null
                }
            }.also {
                if (it == null) {
                    write("No widget minimum sizes defined, using default values.", Level.WARN)
                }
            } ?: MinimumSizes()

        /**
         * The result is an empty list, not null, when the key is missing. Bad entries are skipped
         * one by one.
         */
        private fun parseCooldownIntervals(json: JSONObject): ArrayList<Int> {
            val jsonArray = json.optJSONArray("sliderShowCooldownIntervals")

            return ArrayList<Int>().apply {
                jsonArray?.let {
                    for (i in 0 until jsonArray.length()) {
                        try {
                            // This is a strict Int cast, so 1.5, "3", or a number that org.json
                            // stores as Long all fail and are skipped. For example, [5, "x", 10]
                            // yields [5, 10].
                            val parsedVal = jsonArray[i] as Int

                            add(parsedVal)
                        } catch (e: Exception) {
                            write(
                                "Non-Integer value detected in sliderShowCooldownIntervals. Unable to parse, value will be ignored",
                                level = Level.WARN
                            )
                        }
                    }
                }
            }
        }

        /**
         * Unlike the cooldown intervals, the outcomes are all or nothing. A missing key gives
         * null, and a single non-Int entry throws. For example, [1, 2.5] logs an error and gives
         * an empty list, not [1].
         */
        private fun parsePageScrapeOnResponseIntervals(jsonArray: JSONArray?): ArrayList<Int>? = jsonArray?.let {
            try {
                ArrayList<Int>().apply {
                    for (i in 0 until jsonArray.length()) {
                        val parsedVal = jsonArray[i] as Int

                        add(parsedVal)
                    }
                }
            } catch (e: Exception) {
                write("CustomValues: Unable to parse list provided for key \"pageScrapeOnResponseIntervals\". Default will be used.", Level.ERROR)
                ArrayList()
            }
        }

        /**
         * Each entry must be an object whose "offsets" object holds "left", "top", "right" and
         * "bottom" values that getInt accepts. If any of these is missing or unreadable, only that
         * entry is skipped.
         */
        private fun parseSafeAreaOffsets(json: JSONObject): ArrayList<SafeAreaOffsets> {
            val jsonArray = json.optJSONArray("safeAreaOffsets")

            return ArrayList<SafeAreaOffsets>().apply {
                jsonArray?.let {
                    for (i in 0 until jsonArray.length()) {
                        try {
                            // A non-object entry fails this cast and is logged together with its
                            // array index.
                            val jsonOffset = jsonArray[i] as JSONObject
                            val offsets = jsonOffset.getJSONObject("offsets")

                            add(
                                SafeAreaOffsets(
                                    sliderMargins = SliderMargins(
                                        left = offsets.getInt("left"),
                                        top = offsets.getInt("top"),
                                        right = offsets.getInt("right"),
                                        bottom = offsets.getInt("bottom")
                                    ),
                                    orientationsAsStrings = jsonOffset.optJSONArray("orientation")?.let(::jsonArrayToStringArray),
                                    pageTypesAsStrings = jsonOffset.optJSONArray("pageType")?.let(::jsonArrayToStringArray),
                                    deviceTypesAsStrings = jsonOffset.optJSONArray("deviceType")?.let(::jsonArrayToStringArray)
                                )
                            )
                        } catch (e: Exception) {
                            write("safeAreaOffset at position $i could not be parsed: $e ", Level.ERROR)
                        }
                    }
                }
            }
        }

        /**
         * getString throws on a null element. When called from parseSafeAreaOffsets, that
         * exception lands in its catch, and the whole offset entry is dropped.
         */
        private fun jsonArrayToStringArray(jsonArray: JSONArray): ArrayList<String> {
            return ArrayList<String>().apply {
                for (i in 0 until jsonArray.length()) {
                    add(jsonArray.getString(i))
                }
            }
        }
    }
}
