package com.belritra.datacapture.barcode.count.ui.overlay

/**
 * Interface to set a listener for the more important actions in the basic overlay
 * for scanning performed with the [BarcodeCount] mode in its basic flavor.
 *
 * You then add the listener to the overlay of the mode, after creating the latter.
 */
interface BarcodeCountBasicOverlayUiListener {
    /**
     * Called when the exit button has been tapped.
     *
     * @param overlay The component that was tapped.
     */
    fun onExitButtonTapped(overlay: BarcodeCountBasicOverlay)

    /**
     * Called when the list button has been tapped.
     *
     * @param overlay The component that was tapped.
     */
    fun onListButtonTapped(overlay: BarcodeCountBasicOverlay)
}
