package com.belritra.datacapture.barcode.count.capture.list

/**
 * Only onCaptureListSessionUpdated has no default body; implementers must override it, while the
 * other callbacks do nothing unless overridden.
 */
public interface BarcodeCountCaptureListListener {

    /**
     * Observation has been resumed.
     */
    public fun onObservationStarted(list: BarcodeCountCaptureList) {}

    /**
     * Observation has been stopped.
     */
    public fun onObservationStopped(list: BarcodeCountCaptureList) {}

    /**
     * Capture list session has been updated
     */
    public fun onCaptureListSessionUpdated(
        list: BarcodeCountCaptureList,
        session: BarcodeCountCaptureListSession,
    )

    /**
     * Capture list session is now complete.
     */
    public fun onCaptureListCompleted(
        list: BarcodeCountCaptureList,
        session: BarcodeCountCaptureListSession,
    ) {}
}
