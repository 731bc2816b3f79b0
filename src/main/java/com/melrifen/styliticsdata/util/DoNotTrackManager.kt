package com.melrifen.styliticsdata.util

internal object DoNotTrackManager {

    /**
     * Reflects the boolean preference stored under "melrifen.doNotTrack".
     */
    fun isDoNotTrackEnabled(): Boolean {
        return SharedPrefUtil.getBooleanFromPrefs("melrifen.doNotTrack")
    }
}
