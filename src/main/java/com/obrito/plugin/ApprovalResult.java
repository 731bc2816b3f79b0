/*
 * Builds an immutable approval result from two sources: the applicant's form and the raw JSON of
 * the wallet API response. The form supplies the delivery flags and contact details. The response
 * supplies the status, identifiers, product and credit values, and the optional nested offer,
 * discount and terms objects. All of the work happens once in the constructor. Every accessor
 * returns a stored field, except getDeliveryMethod, which derives a label from four applicant
 * flags.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

/**
 * Approval result built from the API response and the applicant data.
 */

public class ApprovalResult extends ApprovalBase {
    public final boolean payfone;
    public final boolean approvedFlag;
    public final boolean payfoneOptOut;
    public final boolean prequal;
    public final boolean prequalOptOut;
    public final ApplicationResult.ApplicationStatus approvalType;
    public final String productType;
    public final String creditLine;
    public final String firstName;
    public final String zipCode;
    public final String phone;
    public final String email;
    public final String lastName;
    public final String customerServicePhone;
    public final String transactionId;
    public final String keyCode;
    public final String tempCreditLine;
    public final String dcMmcCode;
    public final String productName;
    public final BureauTerms offerDetails;
    public final OfferList tempPass;
    public final DisclosureInfo firstPurchaseDiscount;
    public final JsonObject sdp2Json;
    public final SypiApprovalData approvalData;
    public final String registrationAccountNumber;

    /**
     * Both arguments are dereferenced at once, so neither may be null. The applicant values are
     * copied first. Each response value is then read from the same raw JSON object that the base
     * class receives.
     */
    public ApprovalResult(WalletApiResult response, ApplyFormData applicant) {
        super(response.getRawJson());

        this.payfone = applicant.payfoneFlag;
        this.approvedFlag = applicant.consentFlag;
        this.payfoneOptOut = applicant.optOutFlag;
        this.prequal = applicant.prequalFlag;
        this.prequalOptOut = applicant.prequalOptOutFlag;
        this.zipCode = applicant.getZipCode();
        this.phone = applicant.getPhoneDigits();
        this.email = applicant.getEmailAddress();

        final JsonObject result = response.getRawJson();

        // The status comes from the response's action value, mapped through
        // ApplicationResult.parseStatus, rather than from a key in the JSON.
        approvalType = ApplicationResult.parseStatus(response.getAction());
        transactionId = JsonTool.getStringOrEmpty(result, "transaction_id");
        keyCode = JsonTool.getStringOrEmpty(result, "key_code");
        customerServicePhone = JsonTool.getStringOrEmpty(result, "customer_service_phone");
        firstName = JsonTool.getStringOrEmpty(result, "first_name");
        lastName = JsonTool.getStringOrEmpty(result, "last_name");
        productType = JsonTool.getStringOrEmpty(result, "product_type");
        tempCreditLine = JsonTool.getStringOrEmpty(result, "temp_credit_line");
        // Unlike the other strings here, this one is read with the fallback value
        // "apply_approval_plcc" passed in.
        dcMmcCode = JsonTool.getString(result, "dc_mmc_code", "apply_approval_plcc");
        creditLine = JsonTool.getStringOrEmpty(result, "credit_line");
        productName = JsonTool.getStringOrEmpty(result, "product_name");
        // Nested objects are wrapped only when the lookup returns one. A missing
        // first_purchase_discount or temp_pass leaves the matching field null, so callers of
        // getDisclosureInfo and getOffers must handle null.
        JsonObject discount = JsonTool.getJsonObject(result, "first_purchase_discount", null);
        firstPurchaseDiscount = discount != null ? new DisclosureInfo(discount) : null;
        JsonObject tempPass = JsonTool.getJsonObject(result, "temp_pass", null);
        this.tempPass = tempPass != null ? new OfferList(tempPass) : null;
        // The offer terms are parsed from the whole response object rather than from a nested key.
        // The sdp2 value is kept as raw JSON and may be null, which getSdp2 passes straight
        // through.
        this.offerDetails = BureauTerms.parse(result);
        this.sdp2Json = JsonTool.getJsonObject(result, "sdp2", null);
        this.approvalData = new SypiApprovalData(result);
        this.registrationAccountNumber = JsonTool.getStringOrEmpty(result, "registration_account_number");
    }

    @Override
    public boolean isApproved() {
        return approvedFlag;
    }

    @Override
    public String getApplicationNumber() {
        return email;
    }

    @Override
    public OfferList getOffers() {
        return tempPass;
    }

    @Override
    public SypiApprovalData getApprovalData() {
        return this.approvalData;
    }

    @Override
    public ApplicationResult.ApplicationStatus getStatus() {
        return approvalType;
    }

    @Override
    public String getRedirectUrl() {
        return zipCode;
    }

    @Override
    public String getPhone() {
        return registrationAccountNumber;
    }

    @Override
    public String getPostalCode() {
        return firstName;
    }

    @Override
    public String getCustomerName() {
        return customerServicePhone;
    }

    @Override
    public String getAccountNumber() {
        return keyCode;
    }

    @Override
    public DisclosureInfo getDisclosureInfo() {
        return firstPurchaseDiscount;
    }

    @Override
    public String getCreditLine() {
        return creditLine;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public String getApr() {
        return dcMmcCode;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public String getDeliveryMethod() {
        // The payfone flags take precedence over the prequal flags. With payfone false, prequal
        // true and prequalOptOut true, the result is "prequal opt out". With both payfone and
        // prequal false, it is "manual", whatever the opt-out flags hold.
        if (this.payfone) {
            return payfoneOptOut ? "payfone opt out" : "payfone";
        } else if (this.prequal) {
            return prequalOptOut ? "prequal opt out" : "prequal";
        } else {
            return "manual";
        }
    }

    @Override
    public BureauTerms getApplicationData() {
        return offerDetails;
    }

    @Override
    public String getNextStep() {
        return creditLine;
    }

    @Override
    public String getTimestamp() {
        return tempCreditLine;
    }

    public JsonObject getSdp2() {
        return sdp2Json;
    }
}
