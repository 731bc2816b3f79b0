/*
 * Serves pick highlight elements keyed by item data and pick state, reading its maps under a read
 * lock. A lookup returns the exact (itemData, state) entry when present; otherwise knownMisses
 * decides whether the fallback state's entry may stand in.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickElementsCache
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyleCustomViewProvider
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

internal class LocalBarcodePickElementsCache(
    provider: BarcodePickViewHighlightStyleCustomViewProvider
) : BarcodePickElementsCache {
    private val closed = false
    /**
     * Fair mode grants the lock to waiting threads roughly in arrival order.
     */
    private val lock = ReentrantReadWriteLock(true)
    private val entries = mutableMapOf<ElementsCacheKey, PickElementsEntry>()
    private val knownMisses = mutableMapOf<ElementsCacheKey, Any>()

    override fun getElements(
        itemData: String?,
        state: BarcodePickState,
        fallbackState: BarcodePickState?
    ): PickElements? {
        // Null item data can form no key, so it returns null before taking the lock.
        if (itemData == null) {
            return null
        }

        val key = ElementsCacheKey(itemData, state)
        lock.read {
            // This non-local return leaves the read block, which releases the lock.
            entries[key]?.let { return it }
            // Keys recorded as missing for this state are served with the fallback state's elements.
            return when {
                fallbackState != null && knownMisses[key] != null ->
                    entries[ElementsCacheKey(itemData, fallbackState)]
                else -> null
            }
        }
    }

    override fun remove(itemData: String) {
    }

    override fun prepareElements(
        itemData: String,
        data: String?,
        state: BarcodePickState,
        whenDone: () -> Unit
    ) {
    }

    override fun invalidate(itemData: String) {
    }
}
