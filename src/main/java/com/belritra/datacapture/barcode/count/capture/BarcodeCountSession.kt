package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.count.capture.map.BarcodeSpatialGrid
import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSessionCallback
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

/**
 * Exposes information about the current state of the count: tracked barcodes, additional
 * barcodes, and the current frame.
 */

public class BarcodeCountSession internal constructor(
    recognizedBarcodesParam: Map<Int, TrackedBarcode>,
    additionalBarcodesParam: List<Barcode>,
    frameSequenceIdParam: Long,
    removedRecognizedBarcodes: List<Int>,
    private val callbacks: InternalBarcodeCountSessionCallback
) {

    /**
     * Tracked barcodes keyed by an Int identifier, held as the same map reference the constructor
     * received.
     */
    private val recognizedBarcodes: Map<Int, TrackedBarcode> = recognizedBarcodesParam

    private val additionalBarcodes: List<Barcode> = additionalBarcodesParam

    /**
     * Sequence identifier of the current frame which was used for this session state.
     */
    public val frameSequenceId: Long = frameSequenceIdParam

    /**
     * Int identifiers of recognized barcodes reported as removed for this frame, kept in the order
     * the caller supplied them.
     */
    private val removedRecognizedBarcodes: List<Int> = removedRecognizedBarcodes

    /**
     * The spatial map of the objects detected and tracked in the current session.
     *
     * @param expectedNumberOfRows: the number of rows the scanned barcodes are expected to fit in.
     *
     * @param expectedNumberOfColumns: the number of columns the scanned barcodes are expected to
     * fit in.
     */
    public fun getSpatialMap(expectedNumberOfRows: Int, expectedNumberOfColumns: Int):
        BarcodeSpatialGrid? =
        callbacks.spatialMapCallback.invoke(expectedNumberOfRows, expectedNumberOfColumns)
        as BarcodeSpatialGrid?

    /**
     * The spatial map of the objects detected and tracked in the current session, without
     * expected dimensions.
     */
    public fun getSpatialMap(): BarcodeSpatialGrid? =
        callbacks.spatialMapCallback.invoke(null, null) as BarcodeSpatialGrid?

    /**
     * Resets the session.
     */
    public fun reset(): Unit = callbacks.resetCallback.invoke()

    /**
     * Gets JSON string representing current state of the count
     * @return Current state of the count
     */
    public fun toJson(): String = callbacks.toJsonCallback.invoke() as String
}
