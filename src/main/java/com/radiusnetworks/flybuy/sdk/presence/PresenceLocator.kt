/*
 * Describes one presence beacon and derives its advertising data from a service UUID, an
 * identifier and an optional payload. Each derived value is computed lazily on first access and
 * then kept: two characteristic UUIDs, an 8-byte namespace from the UUID's high bits, and a
 * 20-byte advertising frame. Equality and hashing compare the identifier's contents, not its
 * reference.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.text.TextUtils

import androidx.annotation.Keep

import com.radiusnetworks.flybuy.sdk.presence.util.intToBytes
import com.radiusnetworks.flybuy.sdk.presence.util.longToBytes
import com.radiusnetworks.flybuy.sdk.presence.util.readInt
import com.radiusnetworks.flybuy.sdk.presence.util.readLong
import com.radiusnetworks.flybuy.sdk.presence.util.toByteArray

import java.util.UUID

/**
 * A locator for use with the [PresenceManager]
 *
 * @property presenceUUID A BLE GATT service UUID
 * @property presenceIdentifier A 8-byte unique value
 * @property payload An optional string value
 */
@Keep
data class PresenceLocator(
    val presenceUUID: UUID,
    val presenceIdentifier: ByteArray,
    val payload: String = "",
    internal val referenceRssi: Int = -70
) {

    /**
     * Not part of equals or hashCode, so locators that differ only in listener compare equal.
     */
    var listener: LocatorListener? = null

    internal val gattUUID: UUID by lazy {
        presenceUUID
    }

    // Characteristic UUIDs are derived from the service UUID by adding to its first four bytes
    internal val identifierCharUUID: UUID by lazy {
        val bytes = gattUUID.toByteArray()
        // Kotlin Int addition wraps, so a leading value of Int.MAX_VALUE becomes Int.MIN_VALUE.
        val incremented = intToBytes(bytes.readInt(0) + 1)
        for (i in 0..3) {
            bytes[i] = incremented[i]
        }
        UUID(bytes.readLong(0), bytes.readLong(8))
    }

    internal val payloadCharUUID: UUID by lazy {
        val bytes = gattUUID.toByteArray()
        val incremented = intToBytes(bytes.readInt(0) + 2)
        for (i in 0..3) {
            bytes[i] = incremented[i]
        }
        UUID(bytes.readLong(0), bytes.readLong(8))
    }

    val presenceNamespace: ByteArray by lazy {
        presenceUUID.mostSignificantBits.longToBytes()
    }

    private val major: Int by lazy {
        // Only a non-empty payload sets the middle flag; the default empty payload leaves it
        // false.
        MajorEncoder.encode(false, !TextUtils.isEmpty(payload), false)
    }

    private var minor: Int = 0

    // Layout: namespace (bytes 0-7), identifier (8-15), major (16-17), minor (18-19)
    internal val advertisingBytes: ByteArray by lazy {
        // An identifier shorter than 8 bytes leaves zeros in bytes 8-15; one longer than 12 bytes
        // makes copyInto throw IndexOutOfBoundsException.
        ByteArray(20).apply {
            presenceNamespace.copyInto(this)
            presenceIdentifier.copyInto(this, destinationOffset = 8)
            // Stored high byte first, keeping only the low 16 bits: major 0x0102 gives bytes 0x01,
            // 0x02.
            this[16] = ((major shr 8) and 0xFF).toByte()
            this[17] = (major and 0xFF).toByte()

            this[18] = ((minor shr 8) and 0xFF).toByte()
            this[19] = (minor and 0xFF).toByte()
        }
    }

    /**
     * Written out because a data class compares ByteArray fields by reference; contentEquals
     * compares bytes instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PresenceLocator

        if (presenceUUID != other.presenceUUID) return false
        if (!presenceIdentifier.contentEquals(other.presenceIdentifier)) return false
        if (payload != other.payload) return false
        if (referenceRssi != other.referenceRssi) return false

        return true
    }

    override fun hashCode(): Int {
        var result = presenceUUID.hashCode()
        result = 31 * result + presenceIdentifier.contentHashCode()
        result = 31 * result + payload.hashCode()
        result = 31 * result + referenceRssi
        return result
    }
}
