/*
 * Wraps a native spatial grid so its public counterpart can serialize it, passing toJson straight
 * through to the native object.
 */
package com.belritra.datacapture.barcode.count.capture.map

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeSpatialGrid
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

internal class BarcodeSpatialGridProxyAdapter(
    private val nativeGrid: NativeBarcodeSpatialGrid,
    private val proxyCache: ProxyCache = globalProxyCache,
) {

    /**
     * Returns the native grid's JSON string unchanged.
     */
    fun toJson(): String {
        return nativeGrid.toJson()
    }
}
