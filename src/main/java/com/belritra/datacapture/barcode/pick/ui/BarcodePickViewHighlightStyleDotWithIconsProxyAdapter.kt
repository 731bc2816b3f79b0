/*
 * Wraps a native dot-with-icons highlight style and returns its brushes, icon style and cache flag
 * as SDK types. The native object is kept once, along with its view as the general native
 * highlight style, and the underscore accessors return both. Every query reads straight from the
 * native style, converting pick states on the way in and brushes or the icon style on the way out.
 */
package com.belritra.datacapture.barcode.pick.ui

import com.belritra.datacapture.barcode.internal.module.pick.ui.NativeBarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.internal.module.pick.ui.NativeBarcodePickViewHighlightStyleDotWithIcons
import com.belritra.datacapture.barcode.internal.sdk.BarcodeNativeTypeFactory
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.internal.sdk.CoreNativeTypeFactory
import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

class BarcodePickViewHighlightStyleDotWithIconsProxyAdapter(
    _NativeBarcodePickViewHighlightStyleDotWithIcons: NativeBarcodePickViewHighlightStyleDotWithIcons,
    private val proxyCache: ProxyCache = globalProxyCache
) {

    private val nativeDotWithIconsStyle: NativeBarcodePickViewHighlightStyleDotWithIcons =
        _NativeBarcodePickViewHighlightStyleDotWithIcons

    /**
     * Converted at construction rather than on each call, so _highlightStyleImpl always returns
     * the same instance.
     */
    private val highlightStyle: NativeBarcodePickViewHighlightStyle =
        nativeDotWithIconsStyle.asHighlightStyle()

    fun _highlightStyleImpl(): NativeBarcodePickViewHighlightStyle = highlightStyle

    fun _impl(): NativeBarcodePickViewHighlightStyleDotWithIcons = nativeDotWithIconsStyle

    fun getBrushForState(state: BarcodePickState): Brush {
        return nativeDotWithIconsStyle.brushForState(BarcodeNativeTypeFactory.convert(state)).let {
            CoreNativeTypeFactory.convert(it)
        }
    }

    fun getIconStyle(): BarcodePickIconStyle {
        return BarcodeNativeTypeFactory.convert(nativeDotWithIconsStyle.iconStyle)
    }

    /**
     * Returns null when the native style has no selected brush for the state; only a non-null
     * result is converted.
     */
    fun getSelectedBrushForState(state: BarcodePickState): Brush? {
        return nativeDotWithIconsStyle.selectedBrushForState(BarcodeNativeTypeFactory.convert(state))?.let {
            CoreNativeTypeFactory.convert(it)
        }
    }

    /**
     * Read from the native style on each call rather than stored in this adapter.
     */
    fun getStyleResponseCacheEnabled(): Boolean {
        return nativeDotWithIconsStyle.styleResponseCacheEnabled
    }

}
