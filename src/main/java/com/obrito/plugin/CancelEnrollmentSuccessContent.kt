/*
 * Looks up the cancel-enrollment-success screen's text through refFor as content items under
 * "shopPoints"/"cancelEnrollmentSuccess", one per key at construction, and also fetches the config
 * manager's styles.
 */
package com.obrito.plugin

class CancelEnrollmentSuccessContent(val stringSource: ConfigManager2) {
    val titleRef = refFor(stringSource, "title")
    val descriptionRef = refFor(stringSource, "description")
    val disclaimer1Ref = refFor(stringSource, "disclaimer1")
    val disclaimer2Ref = refFor(stringSource, "disclaimer2")
    val doneButtonRef = refFor(stringSource, "doneButton")
    private val palette = stringSource.getStyles()

    companion object {
        fun refFor(ss: ConfigManager2, key: String) : ContentItem {
            return ss.getContent("shopPoints", "cancelEnrollmentSuccess", key)
        }
    }

}
