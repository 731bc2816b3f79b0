/*
 * Builds the password reset steps: eligibility by user id, verification of a code, then the update
 * with the new password. Eligibility goes without fs auth and with the fingerprint.
 */
package com.obrito.plugin;

public abstract class PasswordResetRequests {

    public static SyfRequest2 resetEligibilityRequest(String userId) {
        SyfRequest2 elReq = new SyfRequest2("password_reset_eligibility");
        elReq.addParam("user_id", userId);
        elReq.setFsAuth(false);
        elReq.addFingerprint();
        return elReq;
    }

    public static SyfRequest2 resetEligibilityWithZip(String userId, String zip) {
        // The same request as resetEligibilityRequest with zip_code added; the date-of-birth
        // variant below follows the same pattern.
        SyfRequest2 elReq = resetEligibilityRequest(userId);
        elReq.addParam("zip_code", zip);
        return elReq;
    }

    public static SyfRequest2 resetEligibilityWithDob(String userId, String dob) {
        SyfRequest2 elReq = resetEligibilityRequest(userId);
        elReq.addParam("dob", dob);
        return elReq;
    }

    public static SyfRequest2 resetVerificationRequest(String code) {
        SyfRequest2 vReq = new SyfRequest2("password_reset_verification");
        vReq.addParam("validation_code", code);
        return vReq;
    }

    public static SyfRequest2 resetUpdateRequest(String userId, String newPassword) {
        SyfRequest2 resetReq = new SyfRequest2("password_reset_update");
        resetReq.addFingerprint();
        resetReq.addParam("user_id", userId);
        resetReq.addParam("password", newPassword);
        return resetReq;
    }

}
