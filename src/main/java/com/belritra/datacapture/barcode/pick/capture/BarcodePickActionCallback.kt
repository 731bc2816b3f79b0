/*
 * Binds a native action callback to one item's data, so callers report an outcome with only a
 * boolean.
 */
package com.belritra.datacapture.barcode.pick.capture

import com.belritra.datacapture.barcode.internal.module.pick.capture.NativeBarcodePickActionCallback

class BarcodePickActionCallback internal constructor(
    impl: NativeBarcodePickActionCallback,
    private val itemData: String
) {
    private val proxyAdapter = BarcodePickActionCallbackProxyAdapter(impl)

    fun onFinish(result: Boolean) {
        // The stored item data is sent along with the result.
        _impl().onResponse(itemData, result)
    }

    fun _impl(): NativeBarcodePickActionCallback = proxyAdapter._impl()
}
