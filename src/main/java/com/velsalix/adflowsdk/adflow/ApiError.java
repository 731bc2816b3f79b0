package com.velsalix.adflowsdk.adflow;

/**
 * Immutable error value. Codes 1001–1005 are client request errors, 2001 is a server or unmapped
 * error, and 3001–3002 are non-HTTP failures. errorType has no getter.
 */
public class ApiError {
    private final int errorCode;
    private final String message;
    private final ErrorType errorType;

    public enum ErrorType {
        INVALID_REQUEST_PARAMETERS,
        UNAUTHORIZED_REQUEST,
        RESOURCE_NOT_FOUND,
        REQUEST_TIMEOUT,
        RATE_LIMIT_EXCEEDED,
        SERVER_ERROR_OCCURRED,
        NETWORK_CONNECTIVITY_ISSUE,
        INVALID_RESPONSE_FORMAT
    }

    public ApiError(int errorCode, String message, ErrorType errorType) {
        this.errorCode = errorCode;
        this.message = message;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Creates an ApiError instance based on the HTTP status code.
     * @param httpCode The HTTP status code from the response.
     * @return An ApiError instance with the corresponding error details.
     */
    public static ApiError fromHttpCode(int httpCode) {
        // Only 400, 401, 404, 408 and 429 have their own types. Every other code, including 5xx
        // and 2xx, becomes SERVER_ERROR_OCCURRED. For example, 503 gives 2001 "Server error
        // occurred".
        switch (httpCode) {
            case 400:
                return createError(ErrorType.INVALID_REQUEST_PARAMETERS);
            case 401:
                return createError(ErrorType.UNAUTHORIZED_REQUEST);
            case 404:
                return createError(ErrorType.RESOURCE_NOT_FOUND);
            case 408:
                return createError(ErrorType.REQUEST_TIMEOUT);
            case 429:
                return createError(ErrorType.RATE_LIMIT_EXCEEDED);
            default:
                return createError(ErrorType.SERVER_ERROR_OCCURRED);
        }
    }

    /**
     * Creates an ApiError instance for non-HTTP errors.
     * @param errorType The type of the error.
     * @return An ApiError instance with the corresponding error details.
     */
    public static ApiError fromErrorType(ErrorType errorType) {
        return createError(errorType);
    }

    /**
     * Helper method to create ApiError instances based on the ErrorType.
     */
    private static ApiError createError(ErrorType errorType) {
        // Each type maps to a fixed code and message. A null errorType throws NullPointerException
        // at this switch. A new constant without a case here reports 2001 but keeps its own
        // errorType.
        switch (errorType) {
            case INVALID_REQUEST_PARAMETERS:
                return new ApiError(1001, "Invalid request parameters", errorType);
            case UNAUTHORIZED_REQUEST:
                return new ApiError(1002, "Unauthorized request", errorType);
            case RESOURCE_NOT_FOUND:
                return new ApiError(1003, "Resource not found", errorType);
            case REQUEST_TIMEOUT:
                return new ApiError(1004, "Request timeout", errorType);
            case RATE_LIMIT_EXCEEDED:
                return new ApiError(1005, "Rate limit exceeded", errorType);
            case SERVER_ERROR_OCCURRED:
                return new ApiError(2001, "Server error occurred", errorType);
            case NETWORK_CONNECTIVITY_ISSUE:
                return new ApiError(3001, "Network connectivity issue", errorType);
            case INVALID_RESPONSE_FORMAT:
                return new ApiError(3002, "Invalid response format", errorType);
            default:
                return new ApiError(2001, "Server error occurred", errorType);
        }
    }
}
