package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountCaptureList
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

/**
 * The barcode count capture list proxy base class.
 *
 * @property _NativeBarcodeCountCaptureList the impl instance.
 * @property proxyCache the proxy cache instance.
 */
internal class BarcodeCountCaptureListProxyAdapter(
    private val _NativeBarcodeCountCaptureList: NativeBarcodeCountCaptureList,
    private val proxyCache: ProxyCache = globalProxyCache
) {
    /**
     * Returns the instance given at construction, so all callers share one native capture list.
     */
    fun _impl(): NativeBarcodeCountCaptureList = _NativeBarcodeCountCaptureList
}
