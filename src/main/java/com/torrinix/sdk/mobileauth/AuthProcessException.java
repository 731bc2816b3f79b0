/*
 * Checked error for a failed authentication step; its message is the cause's message prefixed with
 * "step=<code>; ".
 */
package com.torrinix.sdk.mobileauth;

/**
 * MobileAuth API exception.
 */
public class AuthProcessException extends Exception {
    private final StepCode stepCode;

    public AuthProcessException(StepCode stepCode, Throwable throwable) {
        super(throwable.getMessage(), throwable);
        this.stepCode = stepCode;
    }

    @Override
    public String getMessage() {
        return "step=" + stepCode + "; " + super.getMessage();
    }
}
