package com.garnora.granifysdk.campaigns

/**
 * How a campaign is laid out; the widget page reads the name through the JavaScript bridge.
 */
enum class LayoutType(val layout: String) {
    INLINE("inline"),
    WIDE("wide"),
    TALL("tall")
}
