package com.obrito.plugin

internal class SyfRequest2 : BaseSyfRequest {

    internal constructor(sypi: AppContext, requestType: String) : super(sypi, requestType)
    /**
     * This uses the shared AppContext instance, creating it if needed.
     */
    internal constructor(requestType: String) : this(AppContext.getOrCreateInstance(), requestType)
}
