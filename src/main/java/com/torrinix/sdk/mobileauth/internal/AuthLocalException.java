/*
 * Exception carrying an ErrorCode; its message always begins with "errorCode=<code>", followed by
 * "; " and the detail text only when a detail message exists.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.ErrorCode;

/**
 * Local errors.
 */
public final class AuthLocalException extends Exception {
    private final ErrorCode code;

    public AuthLocalException(ErrorCode code) {
        this.code = code;
    }

    public AuthLocalException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Java sets the detail message to cause.toString() for a non-null cause, so that text follows
     * the error code.
     */
    public AuthLocalException(ErrorCode code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    @Override
    public String getMessage() {
        return "errorCode=" + code + (super.getMessage() == null ? "" : "; " + super.getMessage());
    }

}
