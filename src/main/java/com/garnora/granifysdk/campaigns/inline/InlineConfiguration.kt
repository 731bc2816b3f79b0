/*
 * Holds an optional fixed height, aspect ratio and label string, all null initially.
 */
package com.garnora.granifysdk.campaigns.inline

class InlineConfiguration {
    val DENSITY_DPI_SCALING_FACTOR = 160.0f
    var staticHeight: Int? = null
    var aspectRatio: Float? = null

    var inlineViewLabelString: String? = null
}
