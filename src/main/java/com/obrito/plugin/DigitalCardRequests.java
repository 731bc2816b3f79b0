/*
 * Static builders for digital card requests. Eligibility adds the fingerprint, and the two
 * verification builders share one request type, one sending SSN and zip and the other CVV and date
 * of birth. All three carry the profile id. parseDigitalCard maps a result's raw JSON onto
 * DigitalCard.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.utility.SypiLog;

public abstract class DigitalCardRequests {

    public static SyfRequest2 digitalCardEligibilityRequest() {
        SyfRequest2 req = new SyfRequest2("digital_card_eligibility");
        req.enableProfileId();
        req.addFingerprint();
        return req;
    }

    public static SyfRequest2 digitalCardVerificationRequest(String ssn, String zipCode) {
        SyfRequest2 req = new SyfRequest2("digital_card_verification");
        req.enableProfileId();
        req.addParam("ssn", ssn);
        req.addParam("zip_code", zipCode);
        return req;
    }

    public static SyfRequest2 digitalCardCvvRequest(String cvv, String dob) {
        // Same request type as the SSN and zip verification; only the parameters differ.
        SyfRequest2 digitalCardCvvReq = new SyfRequest2("digital_card_verification");
        digitalCardCvvReq.enableProfileId();
        digitalCardCvvReq.addParam("cvv", cvv);
        digitalCardCvvReq.addParam("dob", dob);
        return digitalCardCvvReq;
    }

    public static DigitalCard parseDigitalCard(WalletApiResult result) {
        // Any parse failure is logged and returns null; a null raw JSON becomes the string "null",
        // which Gson also turns into null.
        try {
            String json = String.valueOf(result.getRawJson());
            Gson gson = new Gson();
            return gson.fromJson(json, DigitalCard.class);
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
            return null;
        }
    }

}
