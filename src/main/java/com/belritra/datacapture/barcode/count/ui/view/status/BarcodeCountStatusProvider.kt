package com.belritra.datacapture.barcode.count.ui.view.status

/**
 *  The provider for all the status of the items to be displayed by the BarcodeCountView.
 */
interface BarcodeCountStatusProvider
