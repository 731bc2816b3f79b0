/*
 * Exposes a capture list session's correct barcodes and JSON state, reading both through a proxy
 * adapter over the native session.
 */
package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountCaptureListSession
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

public class BarcodeCountCaptureListSession(
    private val getImpl: () -> NativeBarcodeCountCaptureListSession,
) {
    /**
     * Built by the given initializer on first access, then reused by every later call.
     */
    private val proxyAdapter: BarcodeCountCaptureListSessionProxyAdapter by lazy(
        SessionProxyInitializer(this),
    )

    public fun getCorrectBarcodes(): List<TrackedBarcode> =
        proxyAdapter.correctBarcodes

    public fun toJson(): String = proxyAdapter.toJson()
}
