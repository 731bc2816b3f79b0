package com.belritra.datacapture.barcode.filter.capture

import com.belritra.datacapture.barcode.data.Symbology

/**
 * Barcode filter settings hold values to specify how the barcode filter behaves.
 */
class BarcodeFilterSettings(impl: NativeBarcodeFilterSettings) {
    /**
     * Every property below delegates to this adapter on each read; this class caches nothing
     * itself.
     */
    private val proxyAdapter = BarcodeFilterSettingsProxyAdapter(impl)

    /**
     * The symbologies that should be excluded from the filter.
     */
    val excludedSymbologies: Set<Symbology>
        get() = proxyAdapter.excludedSymbologies

    /**
     * Whether EAN-13 codes are excluded.
     */
    val excludeEan13: Boolean
        get() = proxyAdapter.excludeEan13

    /**
     * Whether UPC-A codes are excluded.
     */
    val excludeUpca: Boolean
        get() = proxyAdapter.excludeUpca

    /**
     * A regular expression for the codes that are excluded.
     */
    val excludedCodesRegex: String
        get() = proxyAdapter.excludedCodesRegex

    /**
     * The excluded symbol counts, per symbology.
     */
    val excludedSymbolCounts: Map<Symbology, Set<Short>>
        get() = proxyAdapter.excludedSymbolCounts

    /**
     * Empty, but it lets companion extension functions be declared for this class.
     */
    companion object
}
