/*
 * Exposes a scanning session as JSON while putting off access to the native session.
 */
package com.belritra.datacapture.barcode.pick.capture

import com.belritra.datacapture.barcode.internal.module.pick.capture.NativeBarcodePickScanningSession

class BarcodePickScanningSession constructor(
    internal val getImpl: () -> NativeBarcodePickScanningSession
) {

    /**
     * getImpl runs when toJson is first called, and the adapter is then reused.
     */
    private val proxyAdapter: BarcodePickScanningSessionProxyAdapter by lazy {
        BarcodePickScanningSessionProxyAdapter(getImpl())
    }

    fun toJson(): String = proxyAdapter.toJson()
}
