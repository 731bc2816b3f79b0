package com.melrifen.styliticsdata.util

/**
 * value is the experience config key that holds the test presence of that API's widget.
 */
enum class DataApiType(val value: String) {
    OUTFITS("outfits")
}
