/*
 * Creates each scan feedback view as a new DefaultScanFeedbackView bound to the given context.
 */
package com.belritra.datacapture.barcode

import android.content.Context

internal object ScanFeedbackFactory {

    fun create(context: Context): ScanFeedbackView {
        return DefaultScanFeedbackView(context)
    }
}
