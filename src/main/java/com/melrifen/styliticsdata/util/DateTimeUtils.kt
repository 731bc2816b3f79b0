/*
 * Returns the fractional hours from oldDate to newDate, so 5,400,000 ms apart gives 1.5; a null
 * oldDate gives 0.0.
 */
package com.melrifen.styliticsdata.util

import java.util.Date

internal object DateTimeUtils {

    fun timeDifferenceInHours(oldDate: Date?, newDate: Date): Double {
        oldDate?.let {
            val differenceInTime = newDate.time - it.time
            // Milliseconds in one hour
            return differenceInTime / 3.6E6
        }
        return 0.0
    }
}
