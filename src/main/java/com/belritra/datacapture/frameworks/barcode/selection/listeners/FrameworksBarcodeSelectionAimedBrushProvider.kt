/*
 * Supplies highlight brushes for aimed barcodes by asking an outside listener through an event
 * emitter, and keeps the answers in a cache. brushForBarcode returns null when nothing listens for
 * the event, returns a cached brush keyed by the barcode's selection identifier, and otherwise
 * emits the barcode as JSON and returns what emit yields. The listener's reply comes back through
 * onFinishCallback, which fills the cache and submits the result.
 */
package com.belritra.datacapture.frameworks.barcode.selection.listeners

import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionBrushProvider
import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.core.ui.style.BrushDeserializer
import com.belritra.datacapture.frameworks.barcode.extensions.selectionIdentifier
import com.belritra.datacapture.frameworks.core.events.Emitter
import com.belritra.datacapture.frameworks.core.events.EventForResult

class FrameworksBarcodeSelectionAimedBrushProvider(private val eventEmitter: Emitter)
    : BarcodeSelectionBrushProvider {

    private val cachedBrushes = mutableMapOf<String, Brush?>()

    private val brushForBarcode = EventForResult<Brush?>("BarcodeSelectionAimedBrushProvider.brushForBarcode")

    override fun brushForBarcode(barcode: Barcode): Brush? {
        if (!eventEmitter.hasListenersForEvent("BarcodeSelectionAimedBrushProvider.brushForBarcode")) {
            return null
        }

        // containsKey is checked rather than the value, so a stored null brush still ends the
        // lookup here.
        if (cachedBrushes.containsKey(barcode.selectionIdentifier())) {
            return cachedBrushes[barcode.selectionIdentifier()]
        }

        return brushForBarcode.emit(eventEmitter, mutableMapOf<String, Any?>(
                "barcode" to barcode.toJson()
        ), null)
    }

    fun onFinishCallback(brushJson: String?, selectionIdentifier: String?) {
        // A null reply is submitted but not cached, so the same barcode raises a new event on its
        // next lookup.
        val brush = if (brushJson != null) {
            val brush = BrushDeserializer.fromJson(brushJson)
            this.cachedBrushes[selectionIdentifier ?: ""] = brush
            brush
        } else {
            null
        }
        brushForBarcode.submitResult(brush)
    }

    fun clearCache() {
        cachedBrushes.clear()
    }

    companion object
}
