package com.belritra.datacapture.barcode.pick.capture

/**
 * Receives observation start/stop and session updates from BarcodePick. All three methods are
 * abstract, so implementers must override each one.
 */
interface BarcodePickListener {
    /**
     * Callback invoked when the mode starts observing the input data.
     *
     * @param barcodePick the current barcode pick instance.
     */
    fun onObservationStarted(barcodePick: BarcodePick)

    /**
     * Callback invoked when the mode stops observing the input data.
     *
     * @param barcodePick the current barcode pick instance.
     */
    fun onObservationStopped(barcodePick: BarcodePick)

    /**
     * Callback invoked when the session is updated.
     *
     * @param barcodePick the current barcode pick instance.
     * @param session the session that is updated.
     */
    fun onSessionUpdated(barcodePick: BarcodePick, session: BarcodePickSession)
}
