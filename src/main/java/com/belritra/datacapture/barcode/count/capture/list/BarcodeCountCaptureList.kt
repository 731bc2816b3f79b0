package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountCaptureList
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTargetBarcode

/**
 * A Barcode Count Capture List mode where barcodes are matched against an expected capture list.
 */
public class BarcodeCountCaptureList(
    impl: NativeBarcodeCountCaptureList,
    private val session: BarcodeCountCaptureListSession,
) {

    private val proxyAdapter = BarcodeCountCaptureListProxyAdapter(impl)

    public fun _session(): BarcodeCountCaptureListSession = session

    /**
     * Gets the internal target barcodes quantity defined for this {@linkplain BarcodeCountCaptureList}
     * @return An internal target barcodes quantity
     */
    internal val targetBarcodesQuantity: Int
        get() = _impl().getTargetBarcodesQuantity()

    public fun _impl(): NativeBarcodeCountCaptureList = proxyAdapter._impl()

    public companion object {

        /**
         * Creates a new capture list with given targets.
         *
         * @param listener the listener for observing the capture list status.
         * @param targetBarcodes a set of target barcodes for this capture list.
         *
         * @return a new capture list
         */
        public fun create(
            listener: BarcodeCountCaptureListListener,
            targetBarcodes: List<TargetBarcode>?,
        ): BarcodeCountCaptureList {
            // Each target becomes a native target with the same data and quantity; a null list
            // stays null instead of becoming an empty set.
            val set = targetBarcodes?.map { target: TargetBarcode ->
                NativeTargetBarcode.create(target.data, target.quantity)
            }?.toHashSet()

            val implSupplier = NativeBarcodeCountCaptureList.createForAndroid(set)
            // The list and its session wrap the same native instance, so session reads reflect
            // this list's state.
            return BarcodeCountCaptureList(
                implSupplier,
                BarcodeCountCaptureListSession(ListImplSupplier(implSupplier)),
            ).apply {
                // Registered after construction so the adapter can hand listeners this exact
                // wrapper as the list argument.
                _impl().addListenerAsync(
                    BarcodeCountCaptureListListenerReversedAdapter(
                        listener,
                        this,
                    ),
                )
            }
        }
    }
}
