/*
 * Extends the native status provider so that native requests for the statuses of tracked barcodes
 * reach the owning BarcodeCountView.
 */
package com.belritra.datacapture.barcode.count.ui.view.status

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountStatusProvider
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountStatusProviderCallback
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountView
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import java.lang.ref.WeakReference

/**
 * Declared open, so subclasses can override onStatusRequested.
 */
internal open class InternalBarcodeCountStatusProvider(owner: BarcodeCountView) :
    NativeBarcodeCountStatusProvider() {

    /**
     * A weak reference keeps this provider from holding the view in memory; once the view is
     * collected, get() returns null and requests do nothing.
     */
    private val ownerViewRef = WeakReference(owner)

    override fun onStatusRequested(
        trackedBarcodes: ArrayList<NativeTrackedBarcode>,
        callback: NativeBarcodeCountStatusProviderCallback
    ) {
        // Only reads the owner's status provider; the result is not used.
        ownerViewRef.get()?.statusProvider
    }
}
