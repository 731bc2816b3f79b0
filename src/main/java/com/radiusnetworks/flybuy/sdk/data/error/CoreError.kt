package com.radiusnetworks.flybuy.sdk.data.error

import androidx.annotation.Keep
import com.radiusnetworks.flybuy.sdk.data.common.GenericSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

/**
 * The error map always holds one "error" entry with the type's description, taken when the error
 * is constructed.
 */
@Keep
class CoreError(
        errorType: CoreErrorType,
        responseEventType: ResponseEventType = ResponseEventType.FAILED
) : GenericSdkError<CoreErrorType>(responseEventType, errorType, mapOf("error" to listOf(errorType.description))) {

    companion object {
        internal fun exceptionWith(description: String?): CoreError {
            val err = CoreErrorType.EXCEPTION
            // A null description becomes "Unknown Exception".
            err.description = description ?: "Unknown Exception"
            return CoreError(err)
        }
    }

    override fun description(): String = errorType.description
}
