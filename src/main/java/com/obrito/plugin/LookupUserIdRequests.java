/*
 * Static builders for user-id lookup. The two eligibility requests, by account number with zip or
 * with date of birth, are sent without fs auth and with the fingerprint. A third request carries a
 * validation code.
 */
package com.obrito.plugin;

public abstract class LookupUserIdRequests {

    public static SyfRequest2 lookupByAccountAndZip(String accountNumber, String zip) {
        SyfRequest2 lookupReq = new SyfRequest2("lookup_userid_eligibility");
        lookupReq.addParam("account_number", accountNumber);
        lookupReq.addParam("zip_code", zip);
        lookupReq.setFsAuth(false);
        lookupReq.addFingerprint();
        return lookupReq;
    }

    public static SyfRequest2 lookupByAccountAndDob(String accountNumber, String dob) {
        SyfRequest2 lookupReq = new SyfRequest2("lookup_userid_eligibility");
        lookupReq.addParam("account_number", accountNumber);
        lookupReq.addParam("dob", dob);
        lookupReq.setFsAuth(false);
        lookupReq.addFingerprint();
        return lookupReq;
    }

    public static SyfRequest2 verifyLookupCode(String code) {
        SyfRequest2 req = new SyfRequest2("lookup_userid_verification");
        req.addParam("validation_code", code);
        return req;
    }

}
