/*
 * Holds a supplier for the native public session and builds its adapter lazily.
 */
package com.belritra.datacapture.barcode.pick.capture

import com.belritra.datacapture.barcode.internal.module.pick.capture.NativeBarcodePickPublicSession

class BarcodePickSession constructor(
    internal val getImpl: () -> NativeBarcodePickPublicSession
) {

    /**
     * getImpl is not invoked until proxyAdapter is first read.
     */
    private val proxyAdapter: BarcodePickSessionProxyAdapter by lazy {
        BarcodePickSessionProxyAdapter(getImpl())
    }
}
