/*
 * Builds core SDK errors that carry a description. The public constructor takes the text from the
 * error type, while exceptionWith puts a caller's message under the EXCEPTION type. description()
 * returns whichever text was stored.
 */
package com.radiusnetworks.flybuy.sdk.data.error

import androidx.annotation.Keep
import com.radiusnetworks.flybuy.sdk.data.common.GenericSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

/**
 * The error map always holds one "error" entry with the error's description, taken when the error
 * is constructed.
 */
@Keep
class CoreError private constructor(
        errorType: CoreErrorType,
        responseEventType: ResponseEventType,
        private val errorDescription: String
) : GenericSdkError<CoreErrorType>(responseEventType, errorType, mapOf("error" to listOf(errorDescription))) {

    /**
     * The event type defaults to FAILED, so a caller passing only an error type gets a failed
     * error.
     */
    constructor(
            errorType: CoreErrorType,
            responseEventType: ResponseEventType = ResponseEventType.FAILED
    ) : this(errorType, responseEventType, errorType.description)

    companion object {
        // A null message becomes "Unknown Exception", so the error map and description() never
        // hold null.
        internal fun exceptionWith(description: String?): CoreError {
            return CoreError(CoreErrorType.EXCEPTION, ResponseEventType.FAILED, description ?: "Unknown Exception")
        }
    }

    override fun description(): String = errorDescription
}
