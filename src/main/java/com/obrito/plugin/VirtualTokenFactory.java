/*
 * Builds SyfRequest2 objects for virtual-token operations, and each one enables the profile id.
 * The risk request also adds a fingerprint. The two eligibility requests share one operation name
 * and differ only in the pair of parameters they send.
 */
package com.obrito.plugin;

/**
 * Factory for the virtual token requests.
 */

public abstract class VirtualTokenFactory {
    public static final SyfRequest2 createReplaceToken() {
        SyfRequest2 request = new SyfRequest2("virtual_token_replace");
        request.enableProfileId();
        return request;
    }

    public static final SyfRequest2 createEvaluateRiskToken() {
        SyfRequest2 request = new SyfRequest2("virtual_token_evaluate_risk");
        request.enableProfileId();
        request.addFingerprint();
        return request;
    }

    /**
     * This request and the SSN variant below use the same operation name, so only the parameter
     * names tell the card check from the SSN check.
     */
    public static final SyfRequest2 createCvvDobEligibilityToken(String cvv, String dob) {
        SyfRequest2 request = new SyfRequest2("virtual_token_eligibility");
        request.enableProfileId();
        request.addParam("cvv", cvv);
        request.addParam("dob", dob);
        return request;
    }

    public static final SyfRequest2 createSsnZipEligibilityToken(String ssn, String zipCode) {
        SyfRequest2 request = new SyfRequest2("virtual_token_eligibility");
        request.enableProfileId();
        request.addParam("ssn", ssn);
        request.addParam("zip_code", zipCode);
        return request;
    }
}
