/*
 * Reads a URL's query parameters and copies the decoded value of the first recognised key to the
 * system clipboard. "mi_pv" is checked before all other keys. The other keys come from MIClient
 * and are checked in list order.
 */
package com.solsario.inked.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import com.solsario.inked.MIClient
import com.solsario.inked.MovableApp
import java.net.URLDecoder
import kotlin.text.Charsets.UTF_8

/**
 * Built once when the file loads, so keys added to MIClient later are not seen.
 */
private val validClipBoardValues = MIClient.getValidPasteboardValues()
    .apply { add("mi_pv") }

internal fun writeToPasteBoard(url: String) {
    getFirstMatchingKeyFromUrl(url)?.let { clipBoard ->
        val clipboard = MovableApp.context
            .getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is empty, and the decoded parameter value is the only content.
        val clip = ClipData.newPlainText("", clipBoard)
        clipboard.setPrimaryClip(clip)
    }
}

internal fun getFirstMatchingKeyFromUrl(url: String): String? {
    // Only the text between the first and the second "?" is parsed.
    val urlParts = url.split("?")
    if (urlParts.size < 2) return null

    // Example: "a?x=1&y=2" gives {x=1, y=2}. For a repeated key the last value wins, and a part
    // with no "=" maps to itself.
    val parameters = urlParts[1].split("&").associate {
        it.substringBefore("=") to it.substringAfter("=")
    }

    parameters["mi_pv"]?.let { role ->
        return URLDecoder.decode(role, UTF_8.toString())
    }

    validClipBoardValues.forEach {
        parameters[it]?.let { value ->
            return URLDecoder.decode(value, UTF_8.toString())
        }
    }

    return null
}
