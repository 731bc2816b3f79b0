/*
 * Creates each count view as a new DefaultCountView bound to the given context.
 */
package com.belritra.datacapture.barcode

import android.content.Context

internal object CountViewFactory {

    fun create(context: Context): CountView {
        return DefaultCountView(context)
    }
}
