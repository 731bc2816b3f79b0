package com.solsario.inked.utils

import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {
    /** The clipboard's text, or null when it holds none. */
    fun getText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip?.takeIf { it.itemCount > 0 } ?: return null
        return clip.getItemAt(0).coerceToText(context)?.toString()?.ifBlank { null }
    }
}
