/*
 * Wraps a native capture list session, passing its JSON state through and converting its correct
 * barcodes into tracked barcodes.
 */
package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.internal.sdk.BarcodeNativeTypeFactory
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

internal class BarcodeCountCaptureListSessionProxyAdapter(
    private val _NativeBarcodeCountCaptureListSession: NativeBarcodeCountCaptureListSession,
    private val proxyCache: ProxyCache = globalProxyCache
) {

    /**
     * Computed on each access, so it reflects the native session's current list rather than a
     * stored snapshot.
     */
    val correctBarcodes: List<TrackedBarcode>
        get() {
            val correctBarcodes = _NativeBarcodeCountCaptureListSession.getCorrectBarcodes()
            return BarcodeNativeTypeFactory.convertNativeTrackedBarcodeList(correctBarcodes)
        }

    /**
     * Returns the native session's JSON text without parsing or changing it.
     */
    fun toJson(): String {
        val toJson = _NativeBarcodeCountCaptureListSession.toJson()
        return toJson
    }
}
