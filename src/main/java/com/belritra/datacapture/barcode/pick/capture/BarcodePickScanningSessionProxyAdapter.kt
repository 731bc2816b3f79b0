/*
 * Thin adapter that forwards JSON serialization to the native scanning session it holds.
 */
package com.belritra.datacapture.barcode.pick.capture

import com.belritra.datacapture.barcode.internal.module.pick.capture.NativeBarcodePickScanningSession
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

internal class BarcodePickScanningSessionProxyAdapter constructor(

    private val _NativeBarcodePickScanningSession: NativeBarcodePickScanningSession,
    private val proxyCache: ProxyCache = globalProxyCache,
) {

    /**
     * The JSON string comes unchanged from the native session.
     */
    fun toJson(): String = _NativeBarcodePickScanningSession.toJson()
}
