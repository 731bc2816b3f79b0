/*
 * An ApiRequestTask whose second constructor falls back to the shared PlugInCore instance.
 */
package com.obrito.plugin

class SyfRequest2 : ApiRequestTask {

    internal constructor(sypi: PlugInCore, requestType: String) : super(sypi, requestType)
    internal constructor(requestType: String) : this(PlugInCore.getOrCreateInstance(), requestType)
}
