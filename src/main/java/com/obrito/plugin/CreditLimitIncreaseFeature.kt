/*
 * Reports whether credit limit increase is on, from the creditLimitIncrease flag with default
 * false.
 */
package com.obrito.plugin

internal object CreditLimitIncreaseFeature {
    fun isEnabled(sypi: PlugInCore): Boolean =
        sypi.styleService.getFeatures().getFlag("creditLimitIncrease", false)
}
