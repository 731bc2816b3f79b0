/*
 * Tracks a capture view's overlays in a local list that changes at once, while the matching change
 * on the view is posted to run later. Disposal posts removal of every tracked overlay, then
 * empties the list.
 */
package com.belritra.datacapture.frameworks.core.common

import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay

internal class DataCaptureViewWrapper(val dataCaptureView: DataCaptureView) {
    private val viewOverlays = mutableListOf<DataCaptureOverlay>()

    val overlays: List<DataCaptureOverlay>
        get() = viewOverlays.toList()

    fun addOverlay(overlay: DataCaptureOverlay) {
        viewOverlays.add(overlay)
        dataCaptureView.post {
            dataCaptureView.addOverlay(overlay)
        }
    }

    fun removeOverlay(overlay: DataCaptureOverlay) {
        viewOverlays.remove(overlay)
        dataCaptureView.post {
            dataCaptureView.removeOverlay(overlay)
        }
    }

    fun dispose() {
        removeAllOverlays()
        viewOverlays.clear()
    }

    fun removeAllOverlays() {
        // The overlays getter returns a copy, so removeOverlay can shrink the backing list during
        // this loop without breaking iteration.
        overlays.forEach { overlay -> removeOverlay(overlay) }
    }
}
