package com.obrito.plugin;

/**
 * Builds the credit score enrollment request: enrolled true enrolls the account, false
 * unenrolls it.
 */
public final class CreditScoreRequests {
    static final String REQ_ENROLLMENT = "credit_health_enrollment";
    static final String PARAM_ENROLLED = "enrolled";

    private CreditScoreRequests() {
    }

    public static ApiRequest createEnrollmentRequest(PlugInCore core, boolean enrolled) {
        ApiRequest request = new ApiRequest(REQ_ENROLLMENT);
        request.addBodyBoolean(PARAM_ENROLLED, enrolled);
        return request;
    }

    public static ApiRequest create(PlugInCore core, boolean enrolled) {
        return createEnrollmentRequest(core, enrolled);
    }
}
