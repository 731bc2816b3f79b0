/*
 * Collects the barcode capture overlay defaults into a map: the default style, one brush per style
 * for FRAME and LEGACY, and a default brush. get() makes a BarcodeCapture mode with a null context
 * and fresh settings, creates an overlay from it to read the style and brush, and passes both to
 * the private constructor, whose toMap turns brushes into maps through BrushDefaults.
 */
package com.belritra.datacapture.frameworks.barcode.capture.data.defaults

import com.belritra.datacapture.barcode.capture.BarcodeCapture
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlayStyle
import com.belritra.datacapture.barcode.ui.overlay.toJson
import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.frameworks.core.data.defaults.BrushDefaults

class BarcodeCaptureOverlayDefaults private constructor(
    private val defaultStyle: BarcodeCaptureOverlayStyle,
    private val defaultBrush: Brush
) {

    fun toMap(): Map<String, Any?> = mapOf(
        KEY_DEFAULT_STYLE to defaultStyle.toJson(),
        KEY_BRUSHES to mapOf(
            BarcodeCaptureOverlayStyle.FRAME.toJson() to createOverlayStyleBrush(
                BarcodeCaptureOverlayStyle.FRAME
            ),
            BarcodeCaptureOverlayStyle.LEGACY.toJson() to createOverlayStyleBrush(
                BarcodeCaptureOverlayStyle.LEGACY
            )
        ),
        KEY_DEFAULT_BRUSH to BrushDefaults.get(defaultBrush)
    )

    companion object {

        private const val KEY_DEFAULT_STYLE: String = "defaultStyle"
        private const val KEY_DEFAULT_BRUSH: String = "DefaultBrush"
        private const val KEY_BRUSHES: String = "Brushes"

        // Each call builds its own mode and overlay, so the brush returned is the one an overlay
        // holds right after creation with this style.
        private fun createOverlayStyleBrush(style: BarcodeCaptureOverlayStyle): Map<String, Any?> {
            val dummyMode = BarcodeCapture.forDataCaptureContext(
                null,
                BarcodeCaptureSettings()
            )
            return BrushDefaults.get(
                BarcodeCaptureOverlay.newInstance(dummyMode, null, style).brush
            )
        }

        fun get(): Map<String, Any?> {
            val dummyMode = BarcodeCapture.forDataCaptureContext(
                null,
                BarcodeCaptureSettings()
            )
            val defaultOverlay = BarcodeCaptureOverlay.newInstance(dummyMode, null)
            // The brush comes from defaultBrush for the overlay's style, not from the overlay's
            // brush property.
            val defaultBrush = BarcodeCaptureOverlay.defaultBrush(defaultOverlay.style)

            return BarcodeCaptureOverlayDefaults(defaultOverlay.style, defaultBrush).toMap()
        }
    }
}
