/*
 * Wraps a PresenceErrorType as a FAILED SDK error whose detail map holds the type's description
 * under the key "error".
 */
package com.radiusnetworks.flybuy.sdk.presence

import androidx.annotation.Keep

import com.radiusnetworks.flybuy.sdk.data.common.GenericSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

@Keep
class PresenceError(
    errorType: PresenceErrorType
) : GenericSdkError<PresenceErrorType>(
    ResponseEventType.FAILED,
    errorType,
    mapOf("error" to listOf(errorType.description))
) {

    override fun description(): String {
        return errorType.description
    }
}
