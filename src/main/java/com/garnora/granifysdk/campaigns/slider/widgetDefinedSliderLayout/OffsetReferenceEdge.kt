package com.garnora.granifysdk.campaigns.slider.widgetDefinedSliderLayout

/**
 * A screen edge an offset is measured from; matched by its lower-case name.
 */
interface OffsetReferenceEdge

enum class XReferenceEdge : OffsetReferenceEdge {
    LEFT,
    RIGHT
}

enum class YReferenceEdge : OffsetReferenceEdge {
    TOP,
    BOTTOM
}
