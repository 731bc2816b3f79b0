package com.belritra.datacapture.barcode.count.capture.map

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeSpatialGrid

/**
 * Built only inside the module; every call is forwarded through the adapter to the native grid.
 */
class BarcodeSpatialGrid internal constructor(impl: NativeBarcodeSpatialGrid) {

    private val adapter = BarcodeSpatialGridProxyAdapter(impl)

    /**
     * Serializes this object into a JSON format that can be used for later deserialization, or for
     * storing data.
     *
     * @return a JSON representation of this object
     */
    fun toJson(): String {
        return adapter.toJson()
    }
}
