/*
 * Returns a fixed processing log line and holds no state, so one object serves every call.
 */
package com.garnora.granifysdk

internal object PageViewInitProcessingLog : () -> String {
    override fun invoke(): String {
        return "Processing: <init>"
    }
}
