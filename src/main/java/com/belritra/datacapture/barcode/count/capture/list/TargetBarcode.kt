/*
 * Describes one expected entry of a capture list, its barcode data and required quantity, held by
 * a native target and read back through a proxy adapter.
 */
package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTargetBarcode

public class TargetBarcode(
    impl: NativeTargetBarcode,
) {

    private val proxyAdapter = TargetBarcodeProxyAdapter(impl)

    public val data: String
        get() {
            return proxyAdapter.data
        }

    public val quantity: Int
        get() {
            return proxyAdapter.quantity
        }

    public companion object {
        public fun create(data: String, quantity: Int): TargetBarcode =
            TargetBarcode(NativeTargetBarcode.create(data, quantity))
    }
}
