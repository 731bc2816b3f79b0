package com.solsario.inked.inAppMessage

import android.content.Context

/** Width and height of the screen in pixels. */
fun getScreenDimensions(context: Context): Pair<Int, Int> =
    context.resources.displayMetrics.let { it.widthPixels to it.heightPixels }
