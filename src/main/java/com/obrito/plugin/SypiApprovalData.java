/*
 * Holds approval details filled either through setters or from a JSON object. It also defines the
 * decision values, an offer record and the callback interface used to report the outcome of an
 * application.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

public final class SypiApprovalData {

    /**
     * Field names match the JSON keys read in the JsonObject constructor.
     */
    private String reference_number;
    private String last_name;
    private String phone_number;
    private String last_4_ssn;
    private String signature;
    private String zip;

    /**
     * Leaves every field null until the setters fill it.
     */
    public SypiApprovalData() { }

    public String getLast4ssn() { return last_4_ssn; }

    public String getLastName() {
        return last_name;
    }

    public String getPhoneNumber() { return phone_number; }

    public String getReferenceNumber() {
        return reference_number;
    }

    public String getSignature() {
        return signature;
    }

    public String getZip() {
        return zip;
    }

    public void setLast4ssn(String last_4_ssn) {
        this.last_4_ssn = last_4_ssn;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setReferenceNumber(String reference_number) {
        this.reference_number = reference_number;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Each of the six fields is read through JsonTool.getStringOrNull under the key spelled like
     * its field name, for example "last_4_ssn" for the last-four field.
     */
    public SypiApprovalData(JsonObject json) {
        reference_number = JsonTool.getStringOrNull(json, "reference_number");
        last_name = JsonTool.getStringOrNull(json, "last_name");
        phone_number = JsonTool.getStringOrNull(json, "phone_number");
        last_4_ssn = JsonTool.getStringOrNull(json, "last_4_ssn");
        signature = JsonTool.getStringOrNull(json, "signature");
        zip = JsonTool.getStringOrNull(json, "zip");
    }

    /**
     * Five APPROVAL_ values and three QUICK_SCREEN_ values; this one type is passed to all three
     * Callback methods.
     */
    public enum ApplyDecision {
        APPROVAL_SUCCESS,
        APPROVAL_PENDING,
        APPROVAL_CONDITIONAL,
        APPROVAL_DECLINED,
        APPROVAL_FRAUD,

        QUICK_SCREEN_DECLINE,
        QUICK_SCREEN_NOT_ME,
        QUICK_SCREEN_SUCCESS,

    }

    /**
     * Every field is final and set once in the constructor. Unlike the outer class, it carries no
     * signature or zip but adds an enabled flag and the offer fields.
     */
    public static class OfferData {

        public final String referenceNumber;
        public final String lastName;
        public final String phoneNumber;
        public final String last4Ssn;
        public final boolean enabled;
        public final String offerId;
        public final String offerName;
        public final String offerDetail;
        public final String offerNote;
        public final String offerUrl;

        public OfferData(String referenceNumber, String lastName, String phoneNumber, String last4Ssn, boolean enabled, String offerId, String offerName, String offerDetail, String offerNote, String offerUrl) {
            this.referenceNumber = referenceNumber;
            this.lastName = lastName;
            this.phoneNumber = phoneNumber;
            this.last4Ssn = last4Ssn;
            this.enabled = enabled;
            this.offerId = offerId;
            this.offerName = offerName;
            this.offerDetail = offerDetail;
            this.offerNote = offerNote;
            this.offerUrl = offerUrl;
        }
    }

    /**
     * onDecision pairs a decision with approval data and onOfferDecision pairs one with an
     * OfferData; onCloseEvent receives only the decision.
     */
    public interface Callback {
        void onDecision(ApplyDecision decision, SypiApprovalData data);
        void onOfferDecision(ApplyDecision decision, OfferData offerData);
        void onCloseEvent(ApplyDecision applyDecision);
    }

}
