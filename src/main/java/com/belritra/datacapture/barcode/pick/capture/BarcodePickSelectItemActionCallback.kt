/*
 * Adapts a public select-item callback to the native callback interface.
 */
package com.belritra.datacapture.barcode.pick.capture

import com.belritra.datacapture.barcode.internal.module.pick.capture.NativeBarcodePickSelectItemActionCallback

fun BarcodePickSelectItemActionCallback.asNative(): NativeBarcodePickSelectItemActionCallback {
    return object : NativeBarcodePickSelectItemActionCallback {
        /**
         * this@asNative targets the receiver, while a plain onFinish here would recurse into this
         * object.
         */
        override fun onFinish(result: BarcodePickAction) =
            this@asNative.onFinish(result)
    }
}
