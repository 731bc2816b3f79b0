package com.rallelio.merchant.exception;

/**
 * An exception thrown when an HTTP response does not have a successful status code.
 *
 * @see ButtonNetworkException
 */
public class HttpStatusException extends ButtonNetworkException {

    /**
     * Kept so callers can tell server failures from other rejected responses. It is set once in
     * the constructor and never changed.
     */
    private final int statusCode;

    /**
     * Constructs an instance with the provided detail message and HTTP status code.
     * @param detailMessage The detail message saved for later retrieval by the getMessage()
     *                      method.
     * @param statusCode The HTTP status code returned from the API.
     */
    public HttpStatusException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    /**
     * Whether or not this exception is result of a server error (5xx status code)
     */
    public boolean wasServerError() {
        // Half-open range, so 500 through 599 count as server errors. Every 4xx, and 600 and
        // above, return false.
        return statusCode >= 500 && statusCode < 600;
    }
}
