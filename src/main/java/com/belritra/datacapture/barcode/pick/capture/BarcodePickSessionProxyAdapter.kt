/*
 * Wraps a native public pick session together with a proxy cache, which defaults to the shared
 * global cache when none is given.
 */
package com.belritra.datacapture.barcode.pick.capture

import com.belritra.datacapture.barcode.internal.module.pick.capture.NativeBarcodePickPublicSession
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache

internal class BarcodePickSessionProxyAdapter constructor(

    private val _NativeBarcodePickPublicSession: NativeBarcodePickPublicSession,
    private val proxyCache: ProxyCache = globalProxyCache,
)
