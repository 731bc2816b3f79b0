/*
 * Wraps a native dot highlight style and returns its per-state brushes as SDK types. The wrapped
 * native object is stored once, along with its view as the general native highlight style, and the
 * underscore accessors hand out each of them. Each brush query converts the pick state to its
 * native form, asks the native style for a brush, then converts that native brush back.
 */
package com.belritra.datacapture.barcode.pick.ui

import com.belritra.datacapture.barcode.internal.module.pick.ui.NativeBarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.internal.module.pick.ui.NativeBarcodePickViewHighlightStyleDot
import com.belritra.datacapture.barcode.internal.sdk.BarcodeNativeTypeFactory
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

class BarcodePickViewHighlightStyleDotProxyAdapter(
    _NativeBarcodePickViewHighlightStyleDot: NativeBarcodePickViewHighlightStyleDot,
    private val proxyCache: ProxyCache = globalProxyCache
) {

    private val nativeDotStyle: NativeBarcodePickViewHighlightStyleDot =
        _NativeBarcodePickViewHighlightStyleDot

    /**
     * Computed once at construction, so every call to _highlightStyleImpl returns the same object.
     */
    private val highlightStyle: NativeBarcodePickViewHighlightStyle =
        nativeDotStyle.asHighlightStyle()

    fun _highlightStyleImpl(): NativeBarcodePickViewHighlightStyle = highlightStyle

    fun _impl(): NativeBarcodePickViewHighlightStyleDot = nativeDotStyle

    fun getBrushForState(state: BarcodePickState): Brush {
        return nativeDotStyle.brushForState(BarcodeNativeTypeFactory.convert(state)).let {
            CoreNativeTypeFactory.convert(it)
        }
    }

    fun getSelectedBrushForState(state: BarcodePickState): Brush? {
        // A null native brush stays null, because the safe call skips the conversion.
        return nativeDotStyle.selectedBrushForState(BarcodeNativeTypeFactory.convert(state))?.let {
            CoreNativeTypeFactory.convert(it)
        }
    }

}
