/*
 * Builds the ApiRequest objects for the credit application flow: the full apply and quick-screen
 * submissions, their step-one follow-ups, OTP request and submit, application lookup, and a credit
 * card apply call with nested JSON. Each builder in the file marks its request as not needing
 * auth, and the applicant and card-apply builders also mark it sensitive. The shared helpers drop
 * null or empty strings, so missing form values are left out rather than sent blank. Step 0
 * requests carry the applicant fields, and step 1 requests carry only the paperless choice and
 * member type.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.Map;

public abstract class ApplyRequests {

    /**
     * Fills one request in place with step "0" and every non-empty applicant field;
     * buildApplyRequest and buildQuickScreenRequest both start from it.
     */
    public static void addApplicantFields(ApiRequest request, ApplyFormData formData) {
        request.setAuthRequired(false);
        request.addParam("step", "0");
        request.markSensitive();

        addStringField(request, "first_name", formData.getFirstName());
        addStringField(request, "last_name", formData.getLastName());
        addStringField(request, "address1", formData.getAddress1());
        addStringField(request, "address2", formData.getAddress2());
        addStringField(request, "city", formData.getCity());
        addStringField(request, "state", formData.getState());
        addStringField(request, "zip", formData.getZipCode());
        addStringField(request, "email", formData.getEmailAddress());
        addStringField(request, "phone", formData.getPrimaryPhone());
        if (formData.isMobilePhone()) {
            // Mobile numbers are sent under both keys
            addStringField(request, "mobile_phone", formData.getPrimaryPhone());
        }

        addStringField(request, "customer_id", formData.getCustomerId());
        addStringField(request, "rewards_number", formData.getRewardsNumber());
        addStringField(request, "associate_id", formData.getAssociateId());
        addStringField(request, "annual_net_income", formData.getAnnualNetIncome());
        addStringField(request, "ssn_itin", formData.getSsnItin());
        addStringField(request, "dob", formData.getDateOfBirth());
        addStringField(request, "finder_file_number", formData.getFinderFileNo());
        addStringField(request, "member_number", formData.getMemberNumber());
        addStringField(request, "member_type", formData.getMemberType());
        addStringField(request, "member_since", formData.getMemberSince());
    }

    public static void addStringField(ApiRequest request, String name, String value) {
        // TextUtils.isEmpty covers both null and "", so neither one ever reaches addParam.
        if (TextUtils.isEmpty(value)) { return; }
        request.addParam(name, value);
    }
    
    /**
     * Apply sends the applicant fields plus cart, session, site, cohort and member expiry values;
     * the quick-screen version stops after the applicant fields.
     */
    public static ApiRequest buildApplyRequest(ApplyFormData data) {
        ApiRequest request = new ApiRequest("apply");
        addApplicantFields(request, data);

        addStringField(request, "cart_amount", data.getCartAmount());
        addStringField(request, "session_id", data.getSessionId());
        addStringField(request, "site_code", data.getSiteCode());
        addStringField(request, "test_cohort", data.getTestCohort());
        addStringField(request, "member_expiry_date", data.getMemberExpiryDate());

        return request;
    }

    public static ApiRequest buildQuickScreenRequest(ApplyFormData data) {
        ApiRequest request = new ApiRequest("apply_quickscreen");
        addApplicantFields(request, data);
        return request;
    }

    /**
     * Step-one values go to addParam directly, without the empty check, and enroll_paperless is
     * sent as a boolean.
     */
    public static ApiRequest buildQuickScreenStepOneRequest(boolean enrollInPaperless,
                                                     String memberType) {
        ApiRequest request = new ApiRequest("apply_quickscreen");
        request.addParam("step", "1");
        request.addParam("member_type", memberType);
        request.addParam("enroll_paperless", enrollInPaperless);
        request.setAuthRequired(false);
        request.markSensitive();
        return request;
    }

    /**
     * The same parameters as the quick-screen step one, sent to the "apply" endpoint instead.
     */
    public static ApiRequest buildApplyStepOneRequest(
        boolean enrollInPaperless, String memberType) {
        ApiRequest request = new ApiRequest("apply");
        request.addParam("step", "1");
        request.addParam("member_type", memberType);
        request.addParam("enroll_paperless", enrollInPaperless);
        request.markSensitive();
        request.setAuthRequired(false);
        return request;
    }

    public static ApiRequest buildOtpRequest(String deliveryMethodId, String otpId) {
        ApiRequest request = new ApiRequest("apply_otp_request");
        request.addParam("delivery_method_id", deliveryMethodId);
        // The caller's otpId is sent under the key "phone_id".
        request.addParam("phone_id", otpId);
        request.setAuthRequired(false);
        return request;
    }

    public static ApiRequest buildOtpSubmitRequest(String challenge) {
        ApiRequest request = new ApiRequest("apply_otp_submit");
        request.setAuthRequired(false);
        request.addParam("otp", challenge);
        return request;
    }

    public static ApiRequest buildApplicationDetailsRequest(String applicationID) {
        ApiRequest request = new ApiRequest("get_application_details");
        request.setAuthRequired(false);
        // The application id is sent under the key "token".
        request.addParam("token", applicationID);
        return request;
    }


    public static void addStringProperty(JsonObject json, String name, String value) {
        if (TextUtils.isEmpty(value)) { return; }
        json.addProperty(name, value);
    }

    public static void addBooleanProperty(JsonObject json, String name, Boolean value) {
        // Only null is skipped; a false value is still written.
        if (value == null) { return; }
        json.addProperty(name, value);
    }

    /**
     * Unlike the other builders, this one nests values: carrier goes as an extra param, personal
     * data goes in a "user_data" object, and the remaining data goes in an "sdp" object, each
     * added only when non-empty.
     */
    public static ApiRequest buildCreditCardApplyRequest(ApplyFormData formData,
                                                  String carrier,
                                                  String ssn) {
        ApiRequest request = new ApiRequest("credit_card_apply");
        request.addExtraParam("carrier", carrier);
        request.setAuthRequired(false);
        request.markSensitive();

        JsonObject userData = new JsonObject();
        addStringProperty(userData, "address1", formData.getAddress1());
        addStringProperty(userData, "address2", formData.getAddress2());

        try {
            // Appending "00" multiplies a whole-number income by 100: "52000" becomes 5200000,
            // while "52000.50" turns into "52000.5000" and fails to parse.
            BigInteger value = new BigInteger(formData.getAnnualNetIncome() + "00");
            userData.addProperty("annual_net_income", value);
        } catch (Throwable ignored) {
            // Income is left out when it is not a whole number
        }

        addStringProperty(userData, "city", formData.getCity());
        addStringProperty(userData, "dob", formData.getDateOfBirth());
        // The Boolean becomes "true" or "false", and null is dropped.
        addStringProperty(userData, "e_bill_enrollment", formData.getEBillEnrollment() == null ? null : String.valueOf(formData.getEBillEnrollment()));
        addStringProperty(userData, "email", formData.getEmailAddress());
        addStringProperty(userData, "first_name", formData.getFirstName());
        addStringProperty(userData, "last_name", formData.getLastName());
        addStringProperty(userData, "ssn_itin", ssn);
        addStringProperty(userData, "state", formData.getState());
        addStringProperty(userData, "zip", formData.getZipCode());
        // Here the number goes under exactly one key, mobile_phone or phone, unlike
        // addApplicantFields, which sends a mobile number under both.
        if (formData.isMobilePhone()) {
            addStringProperty(userData, "mobile_phone", formData.getPrimaryPhone());
        } else {
            addStringProperty(userData, "phone", formData.getPrimaryPhone());
        }

        request.addParam("user_data", userData);

        JsonObject sdp = new JsonObject();
        addStringProperty(sdp, "customer_id", formData.getCustomerId());
        addStringProperty(sdp, "member_type", formData.getMemberType());
        addStringProperty(sdp, "rewards_number", formData.getRewardsNumber());
        addStringProperty(sdp, "associate_id", formData.getAssociateId());
        addStringProperty(sdp, "member_number", formData.getMemberNumber());
        addStringProperty(sdp, "member_since", formData.getMemberSince());
        addStringProperty(sdp, "member_expiry_date", formData.getMemberExpiryDate());
        addStringProperty(sdp, "site_code", formData.getSiteCode());
        addStringProperty(sdp, "cart_amount", formData.getCartAmount());
        addStringProperty(sdp, "test_cohort", formData.getTestCohort());
        addStringProperty(sdp, "session_id", formData.getSessionId());

        // Extra entries are written after the named fields without the empty check, so an entry
        // with the same key replaces the value set above.
        for (Map.Entry<String, String> entry : formData.getSdpData().entrySet()) {
            sdp.addProperty(entry.getKey(), entry.getValue());
        }

        request.addParam("sdp", sdp);
        request.addParam("loyalty_id", formData.getLoyaltyID());
        return request;
    }
}
