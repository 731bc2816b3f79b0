/*
 * Builds the default aimer viewfinder settings as a map by reading the frame and dot colors of a
 * newly built viewfinder, each as a hex string.
 */
package com.belritra.datacapture.frameworks.core.data.defaults

import com.belritra.datacapture.core.ui.viewfinder.AimerViewfinder
import com.belritra.datacapture.frameworks.core.extensions.hexString

internal class AimerViewfinderDefaults private constructor(private val viewFinder: AimerViewfinder) {
    companion object {
        fun get(): Map<String, Any> {
            // A fresh viewfinder is built on each call, so the map holds its constructor's
            // defaults.
            return AimerViewfinderDefaults(AimerViewfinder()).toMap()
        }
    }

    fun toMap(): Map<String, Any> {
        return mapOf(
            "frameColor" to viewFinder.frameColor.hexString,
            "dotColor" to viewFinder.dotColor.hexString
        )
    }
}
