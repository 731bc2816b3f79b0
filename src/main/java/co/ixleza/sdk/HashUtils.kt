/*
 * Hashes text, taken as UTF-8, with SHA-256 into 64 lowercase hex characters; null input gives an
 * empty string.
 */
package co.ixleza.sdk

import java.security.MessageDigest

internal object HashUtils {
    fun sha256Hex(s: String?): String {
        if (s == null) return ""
        return MessageDigest.getInstance("SHA-256")
            .digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { b -> "%02x".format(b) }
    }
}
