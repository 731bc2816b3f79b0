package com.belritra.datacapture.barcode.count.ui.view

/**
 * Interface to set a listener for the more important actions in the [BarcodeCountView].
 *
 * You add the listener to the view after creating the latter.
 */
interface BarcodeCountViewUiListener {
    /**
     * Called when the exit button has been tapped.
     *
     * @param view The view of the component that was tapped.
     */
    fun onExitButtonTapped(view: BarcodeCountView)

    /**
     * Called when the list button has been tapped.
     *
     * @param view The view of the component that was tapped.
     */
    fun onListButtonTapped(view: BarcodeCountView)

    /**
     * Called when the single scan button has been tapped.
     *
     * @param view The view of the component that was tapped.
     */
    fun onSingleScanButtonTapped(view: BarcodeCountView)
}
