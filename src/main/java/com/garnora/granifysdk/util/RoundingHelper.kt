package com.garnora.granifysdk.util

import kotlin.math.round

object RoundingHelper {
    fun roundToTwoDecimal(value: Double): Double = round(value * 100) / 100
}
