package com.belritra.datacapture.barcode.pick.capture

/**
 * Listener for scanning-session progress. The observation callbacks default to no-ops, so
 * implementers must override only onScanningSessionUpdated and onScanningSessionCompleted.
 */
interface BarcodePickScanningListener {
    /**
     * Callback invoked after scanning produces a recognized view for updated products.
     *
     * @param barcodePick the current barcode pick instance.
     * @param session the session that was updated.
     */
    fun onScanningSessionUpdated(
        barcodePick: BarcodePick,
        session: BarcodePickScanningSession
    )

    /**
     * Callback invoked after scanning produces the recognized view for updated products.
     *
     * @param barcodePick the current barcode pick instance.
     * @param session the session that was completed.
     */
    fun onScanningSessionCompleted(
        barcodePick: BarcodePick,
        session: BarcodePickScanningSession
    )

    /**
     * Callback invoked when the mode starts observing the input data.
     *
     * @param barcodePick the current barcode pick instance.
     */
    fun onObservationStarted(barcodePick: BarcodePick) = Unit

    /**
     * Callback invoked when the mode stops observing the input data.
     *
     * @param barcodePick the current barcode pick instance.
     */
    fun onObservationStopped(barcodePick: BarcodePick) = Unit
}
