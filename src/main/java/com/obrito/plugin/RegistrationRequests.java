/*
 * Static factories for the user-registration API requests; each returns a SyfRequest2 named for
 * its step with its parameters already added. The two eligibility variants extend the base
 * eligibility request with one extra field.
 */
package com.obrito.plugin;

public abstract class RegistrationRequests {

    /**
     * Adds the device fingerprint after the validation code.
     */
    public static SyfRequest2 verificationRequest(String validationCode) {
        SyfRequest2 request = new SyfRequest2("user_registration_verification");
        request.addParam("validation_code", validationCode);
        request.addFingerprint();
        return request;
    }

    public static SyfRequest2 eligibilityRequest(String accountNumber) {
        SyfRequest2 request = new SyfRequest2("user_registration_eligibility");
        request.addParam("account_number", accountNumber);
        // Marked unsigned, and the dob and zip variants inherit this because they start from this
        // request.
        request.setSigned(false);
        request.addFingerprint();
        return request;
    }

    public static SyfRequest2 eligibilityWithDobRequest(String accountNumber, String dob) {
        SyfRequest2 request = eligibilityRequest(accountNumber);
        request.addParam("dob", dob);
       return request;
    }

    /**
     * The offers flag is always sent as false, and no fingerprint is added.
     */
    public static SyfRequest2 createAccountRequest(String userId, String password, String email) {
        SyfRequest2 request = new SyfRequest2("user_registration_create");
        request.addParam("user_id", userId);
        request.addParam("password", password);
        request.addParam("email", email);
        request.addParam("offers", Boolean.FALSE);
        return request;
    }

    /**
     * Same request as eligibilityRequest, with a zip_code parameter added.
     */
    public static SyfRequest2 eligibilityWithZipRequest(String accountNumber, String zip) {
        SyfRequest2 request = eligibilityRequest(accountNumber);
        request.addParam("zip_code", zip);
        return request;
    }
}
